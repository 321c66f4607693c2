/*
 * Shows a bottom sheet of actions for one saved InstaObject passed in the arguments. onCreate
 * reads the object before onCreateView fills the header and wires the rows, and onActivityCreated
 * later sets the save row's visibility through the field onCreateView stored, so the three
 * callbacks depend on that order. Each action row hands the object, its text or its first media
 * entry to the matching DownloadListener method of the host and closes the sheet, while the header
 * row does nothing on tap. The profile picture loads with Glide as a circle-cropped bitmap.
 */
package privatia.instadownloader.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import app.model.InstaObject;
import app.util.DownloadListener;

import privatia.instadownloader.R;

/**
 * Bottom sheet of actions for one InstaObject. Each row forwards data to the DownloadListener cast
 * from getActivity(), then calls dismiss().
 */
public class DownloadOptionsSheet extends BottomSheetDialogFragment {
    private static final String TAG = DownloadOptionsSheet.class.getSimpleName();
    /**
     * Kept as a field because onActivityCreated, which runs after onCreateView, sets its
     * visibility.
     */
    private RelativeLayout viewSaveData;
    /**
     * Null until onCreate reads the arguments, and stays null if the sheet was created without
     * them; all action rows then ignore taps and the header keeps its layout defaults.
     */
    private InstaObject data = null;

    /**
     * The framework recreates the sheet through this empty constructor; the item comes back
     * through the arguments, not the constructor.
     */
    public DownloadOptionsSheet() {
    }

    /**
     * The object is stored under the key "data" and read back in onCreate, so it must be Serializable.
     */
    public static DownloadOptionsSheet newInstance(InstaObject instaObject) {
        DownloadOptionsSheet fragment = new DownloadOptionsSheet();
        Bundle args = new Bundle();
        args.putSerializable("data", instaObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_downloads, container, false);

        ((RelativeLayout) view.findViewById(R.id.viewProfileBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        AppCompatImageView profilePic = view.findViewById(R.id.imgProfilePicBottomSheet);
        TextView profileName = view.findViewById(R.id.ftProfileNameBottomSheet);

        // The name and picture are set only when an item exists.
        if (null != data) {
            profileName.setText(data.getUsername());
            loadProfilePic(profilePic, data.getProfilePicDataPath());
        }
        ((RelativeLayout) view.findViewById(R.id.viewOpenDataBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row ignores taps while data is null. When getActivity() is null the callback is
                // skipped, but dismiss() still runs.
                if (null == data) return;
                // The cast assumes the host implements DownloadListener; a null activity passes
                // the cast and is then skipped by the check.
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onOpenPost(data);
                }
                dismiss();
            }
        });
        ((RelativeLayout) view.findViewById(R.id.viewCopyCaptionBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onCopyText(data.getText());
                }
                dismiss();
            }
        });
        RelativeLayout viewPlayVideo = view.findViewById(R.id.viewPlayVidBottomSheet);
        viewPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onPlayVideo(data);
                }
                dismiss();
            }
        });
        // Shows the play row only for an item with exactly one media entry that is a video: a null
        // item, a three-entry post or a single photo all hide it. Short-circuit evaluation keeps
        // the list from being read when data is null.
        viewPlayVideo.setVisibility(
                null == data || data.getMediaList().size() != 1
                        || !data.getMediaList().get(0).isVideo() ? View.GONE : View.VISIBLE);
        ((RelativeLayout) view.findViewById(R.id.viewSelectDataBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onSelect(data);
                }
                dismiss();
            }
        });


        viewSaveData = view.findViewById(R.id.viewSaveDataBottomSheet);
        viewSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onMoveToGallery(data);
                }
                dismiss();
            }
        });
        ((RelativeLayout) view.findViewById(R.id.viewRepostDataBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    // Repost and share send only the first media entry, so they need at least one
                    // entry; for a multi-entry post the rest are not passed.
                    listener.onRepost(data.getText(), data.getMediaList().get(0));
                }
                dismiss();
            }
        });
        ((RelativeLayout) view.findViewById(R.id.viewShareDataBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    listener.onShare(data.getText(), data.getMediaList().get(0));
                }
                dismiss();
            }
        });
        ((RelativeLayout) view.findViewById(R.id.viewDeleteDataBottomSheet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == data) return;
                DownloadListener listener = (DownloadListener) getActivity();
                if (listener != null) {
                    // Only forwards the item; any confirmation is left to the host.
                    listener.onDelete(data);
                }
                dismiss();
            }
        });

        Log.d(TAG, "onCreateView: instaObject " + data);
        return view;
    }

    /**
     * Loads src as a bitmap with a thumbnail at 30% of the target size shown first, a circle crop,
     * the fetched source data kept in the disk cache and the profile icon as placeholder. Both
     * listener callbacks only log and return false, so Glide still delivers the result or failure
     * to the view itself.
     */
    protected void loadProfilePic(ImageView imageView, String src) {
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(src);
        request.thumbnail(0.3f);
        RequestBuilder<Bitmap> optionsRequest = request
                .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_profile_50dp)));
        optionsRequest.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Log.d(TAG, "onResourceReady: ");
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (null != e)
                    Log.d(TAG, "onLoadFailed: exception " + e.getMessage());
                return false;
            }
        });
        optionsRequest.into(imageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The save row is hidden only when data exists and is not in internal storage; with no
        // data it stays visible. viewSaveData must already be set by onCreateView.
        viewSaveData.setVisibility(
                null != data && !data.isInsideInternalStorage() ? View.GONE : View.VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the item before super.onCreate; the framework keeps the arguments, so after
        // recreation the same item is read again here.
        Bundle args = getArguments();
        if (args != null) {
            data = (InstaObject) args.getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }
}
