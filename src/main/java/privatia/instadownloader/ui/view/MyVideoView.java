/*
 * VideoView that reads the video's pixel width and height from metadata when a URI is set.
 * onMeasure then shrinks one side of the measured size so the view keeps the video's aspect ratio
 * inside the space it is given. Until sizes are known, or when they cannot be read, the view
 * measures like a default-sized view.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public MyVideoView(Context context) {
        super(context);

    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the video dimension
        // for UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            // keep the video's aspect ratio inside the measured bounds
            if (videoWidth * height > width * videoHeight) {
                // Bounds 1080 x 1920 with a 1280 x 720 video: 1280 * 1920 > 1080 * 720, so height
                // becomes 1080 * 720 / 1280 = 607, rounded down by integer division.
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Reads metadata on the calling thread before playback is set up.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        try {
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ignore) {
            // Missing or unreadable size: the default size applies, not the previous video's.
            videoWidth = videoHeight = 0;
        }
        try {
            // Release failures are ignored so the URI is still passed to VideoView.
            retriever.release();
        } catch (Exception ignore) {
        }
		// The sizes are stored before VideoView takes the URI, so they are in place when it lays
		// out again.
		super.setVideoURI(uri);
	}
}
