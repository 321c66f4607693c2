/*
 * Downloads an InstaObject's profile picture and each of its media items into app-private files,
 * reporting progress, completion and errors to a DownloadListener. start() first launches the
 * profile download, whose path is stored on the object and whose failures are only logged. It then
 * walks the media list, creating a VideoDownloader or ImageDownloader per item with a timestamped
 * file name. Each item's completion callback stores its saved path on the matching Media, and the
 * listener's onComplete fires when the last index completes. An item error is forwarded, sets a
 * flag that stops the loop, and deletes every file whose saved path has been recorded so far.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.model.InstaObject;
import app.model.Media;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MediaDownloader
{
    private InstaObject instaObject;
    private Context context;
    private DownloadListener listener;

    public MediaDownloader(Context context, InstaObject instaObject, DownloadListener listener)
    {
        this.instaObject = instaObject;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a per-item name: a null or empty username falls back to a fixed prefix, and isVideo
     * picks the .mp4 or .jpg extension.
     */
    private String buildFileName(boolean isVideo, int index)
    {
        String filename = TextUtils.isEmpty(instaObject.getUsername()) ? "instaDownload" : instaObject.getUsername();
        // Whitespace and dots are stripped from the username, then a millisecond timestamp is
        // appended: "a.b c" becomes "abc" followed by 17 digits (yyyyMMddHHmmssSSS), then "_" and
        // the item's index, so items named within one millisecond still differ.
        filename = filename.replaceAll("[\\s.]", "") + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + index;
        filename = isVideo ? filename + ".mp4" : filename + ".jpg";
        return filename;
    }

    /**
     * Only items whose saved path was set by a completion callback have a file to remove.
     */
    private void deleteMedia(Media media)
    {
        if (!TextUtils.isEmpty(media.getMediaSavedPath()))
            deleteFile(media.getMediaSavedPath());
    }

    private void deleteFile(String file)
    {
        File f = new File(file);
        if (f.exists())
            f.delete();
    }

    /**
     * Walks the whole list; items not yet downloaded have no saved path and are passed over by
     * deleteMedia.
     */
    private void deleteAllMedia()
    {
        for (Media media : instaObject.getMediaList())
        {
            deleteMedia(media);
        }
    }

    /**
     * Returns true if a download reported failure before the loop ended; start() does not use this
     * value.
     */
    private boolean downloadMedia()
    {
        List<Media> mediaList = instaObject.getMediaList();
        // set by a callback when a download fails; stops the loop
        final boolean[] failed= {false};
        // An empty list reports an error, after which the loop runs zero times and false is
        // returned.
        if (mediaList.size() <= 0)
            this.listener.onError("empty media list");
        for (int i = 0; i < instaObject.getMediaList().size(); i++)
        {
            // Copied to a final local so the anonymous callbacks capture this item's own index.
            final int index = i;
            final Media media = instaObject.getMediaList().get(i);
            FileDownloader downloader;
            if (media.isVideo())
            {
                downloader = new VideoDownloader(context,
                        media.getMediaUrl()
                        , buildFileName(true, index), new FileDownloader.DownloadCallback()
                {
                    @Override
                    public void onProgress(int progress)
                    {
                        // Reports a 1-based item number: the second of three items gives
                        // currentItemIndex 2, totalMediaListSize 3 and isMultiple true.
                        listener.onProgress(progress, instaObject.getMediaList().size() > 1, true, index + 1, instaObject.getMediaList().size());
                    }

                    @Override
                    public void onComplete(String path)
                    {
                        instaObject.getMediaList().get(index).setMediaSavedPath(path);
                        // Completion is signalled on the last index only: with three items,
                        // listener.onComplete fires when index 2 finishes, whatever the state of
                        // items 0 and 1.
                        if (index == instaObject.getMediaList().size() - 1)
                            listener.onComplete(instaObject);
                    }

                    @Override
                    public void onError(final String err)
                    {
                        listener.onError(err);
                        failed[0] = true;
                        // Removes the files already saved for this object, so a failed batch does
                        // not keep its earlier items.
                        deleteAllMedia();
                    }
                });
            }
            else
            {
                downloader = new ImageDownloader(context, media.getMediaUrl(), buildFileName(false, index), new FileDownloader.DownloadCallback()
                {
                    @Override
                    public void onProgress(int progress)
                    {
                        if (!media.isVideo())
                        {
                            listener.onProgress(progress, instaObject.getMediaList().size() > 1, false, index + 1, instaObject.getMediaList().size());
                        }
                    }

                    @Override
                    public void onComplete(String path)
                    {
                        instaObject.getMediaList().get(index).setMediaSavedPath(path);
                        if (index == instaObject.getMediaList().size() - 1)
                            listener.onComplete(instaObject);
                    }

                    @Override
                    public void onError(final String err)
                    {
                        if (!media.isVideo())
                        {
                            listener.onError(err);
                            failed[0] = true;
                            deleteAllMedia();
                        }
                    }

                });
            }

            downloader.start();
            // The flag is read right after start(), so only a failure reported by then stops the
            // remaining items.
            if (failed[0])
            {
                break;
            }
        }
        return failed[0];
    }

    private void downloadProfile()
    {
        if (!TextUtils.isEmpty(instaObject.getUsername()) && !TextUtils.isEmpty(instaObject.getProfilePicUrl()))
        {
            // The name has no timestamp, so each username maps to a single file, which
            // ProfilePictureDownloader replaces on a repeat download.
            String fileName = instaObject.getUsername().replaceAll("[\\s.]", "") + ".jpg";
            Log.d("", "profileDownload: " + fileName);
            final ProfilePictureDownloader pictureDownloader = new ProfilePictureDownloader(context,
                    instaObject.getProfilePicUrl(), fileName, new FileDownloader.DownloadCallback()
            {
                @Override
                public void onProgress(int p)
                {

                }

                @Override
                public void onComplete(String path)
                {
                    Log.d("", "profile download success ");
                    // Only a successful download sets the path; an error is just logged and leaves
                    // it unchanged.
                    instaObject.setProfilePicDataPath(path);
                }

                @Override
                public void onError(String err)
                {
                    Log.d("", "profile onError: " + err);

                }
            });
            pictureDownloader.start();
        }
    }

    /**
     * The profile download is started before the media loop, and the result of downloadMedia is
     * discarded.
     */
    public void start()
    {
        downloadProfile();
        downloadMedia();
    }
}
