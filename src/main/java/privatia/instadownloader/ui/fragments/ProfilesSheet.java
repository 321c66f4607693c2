/*
 * Shows a bottom sheet for one ProfileObject taken from the arguments, with its picture and
 * profile name in the header and three buttons. onCreate reads the object first, then onCreateView
 * binds the header and wires the buttons, which pass the object or one of its names to the host's
 * DownloadListener and close the sheet. The picture loader lets the caller pick between an icon
 * and a plain colour placeholder.
 */
package privatia.instadownloader.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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

import app.model.ProfileObject;
import app.util.AppUtils;
import app.util.DownloadListener;

import privatia.instadownloader.R;

/**
 * Bottom sheet for one ProfileObject. It downloads the picture or copies the user or full name
 * through the DownloadListener cast from getActivity(), then calls dismiss().
 */
public class ProfilesSheet extends BottomSheetDialogFragment {
    private static final String TAG = ProfilesSheet.class.getSimpleName();
    private AppCompatButton downloadButton, copyNameButton, copyFullNameButton;
    /**
     * Set in onCreate from the arguments; when they are absent it stays null and the header keeps
     * its layout defaults.
     */
    private ProfileObject data;
    private View rootView;
    private AppCompatImageView profilePic;
    private AppCompatTextView userNameText;

    /**
     * The profile must be Serializable; it is stored under the key data, the same key onCreate
     * reads back.
     */
    public static ProfilesSheet newInstance(ProfileObject data) {
        ProfilesSheet fragment = new ProfilesSheet();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_profiles_list, container, false);


        profilePic = rootView.findViewById(R.id.imgProfilePicBottomSheet);
        userNameText = rootView.findViewById(R.id.ftProfileNameBottomSheet);
        if (null != data) {
            userNameText.setText(data.getProfileName());
            // true selects the profile icon placeholder rather than a plain colour.
            loadProfilePic(profilePic, data.getProfilePicPath(), true);
        }

        downloadButton = rootView.findViewById(R.id.btnDownloadProfilePic);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the download button checks data; with null data it shows a toast instead of
                // calling onOpenProfile.
                if (null != data) {
                    ((DownloadListener) getActivity()).onOpenProfile(data);
                } else {
                    AppUtils.showShortToast(getString(R.string.something_goes_wrong));
                }
                // dismiss runs after either branch, so the sheet closes even when only the error
                // toast is shown.
                dismiss();
            }
        });

        copyNameButton = rootView.findViewById(R.id.btnCopyProfileName);
        copyNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DownloadListener) getActivity()).onCopyText(data.getProfileName());
                dismiss();
            }
        });

        copyFullNameButton = rootView.findViewById(R.id.btnCopyProfileFullName);
        copyFullNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DownloadListener) getActivity()).onCopyText(data.getProfileFullName());
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * defaultPic picks the placeholder: true gives the profile icon, false a solid ColorDrawable
     * in colorIconSecondary. The rest matches the loader in DownloadOptionsSheet: a bitmap with a
     * 30% thumbnail, circle crop and source data cached on disk.
     */
    protected void loadProfilePic(ImageView imageView, String src, boolean defaultPic) {
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(src);
        request.thumbnail(0.3f);
        RequestBuilder<Bitmap> optionsRequest = request
                .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(defaultPic ?
                        ContextCompat.getDrawable(
                                imageView.getContext(), R.drawable.ic_profile_50dp) :
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        imageView.getContext(), R.color.colorIconSecondary))));
        optionsRequest.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Log.d(TAG, "onResourceReady: ");
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Log.d(TAG, "onLoadFailed: exception " + e.getMessage());
                return false;
            }
        });
        optionsRequest.into(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the profile before super.onCreate so onCreateView finds it; the framework keeps
        // the arguments, so it is read again after recreation.
        Bundle args = getArguments();
        if (args != null) {
            data = (ProfileObject) args.getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }
}
