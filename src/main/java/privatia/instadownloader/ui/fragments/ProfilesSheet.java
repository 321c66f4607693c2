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

import c.c.a.c_2;
import c.c.a.j;
import c.c.a.r.e_2;
import c.c.a.r.f_2;
import c.c.a.r.j.h_2;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.n.q;

import app.model.ProfileObject;
import app.util.AppUtils;
import app.util.DownloadListener;

import privatia.instadownloader.R;

/**
 * Bottom sheet for one ProfileObject. It downloads the picture or copies the user or full name
 * through the DownloadListener cast from o(), then calls z0().
 */
public class ProfilesSheet extends BottomSheetDialogFragment {
    private static final String TAG = ProfilesSheet.class.getSimpleName();
    private AppCompatButton downloadButton, copyNameButton, copyFullNameButton;
    private ProfileObject data;
    private View rootView;
    private AppCompatImageView profilePic;
    private AppCompatTextView userNameText;

    public static ProfilesSheet newInstance(ProfileObject data) {
        ProfilesSheet fragment = new ProfilesSheet();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.m(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_profiles_list, container, false);


        profilePic = rootView.findViewById(R.id.imgProfilePicBottomSheet);
        userNameText = rootView.findViewById(R.id.ftProfileNameBottomSheet);
        // With no data passed, the header stays empty.
        if (null != data) {
            userNameText.setText(data.getProfileName());
            loadProfilePic(profilePic, data.getProfilePicPath(), true);
        }

        downloadButton = rootView.findViewById(R.id.btnDownloadProfilePic);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the download button checks data; with null data it shows a toast instead of
                // calling onEvent.
                if (null != data) {
                    ((DownloadListener) o()).onEvent(data);
                } else {
                    AppUtils.showShortToast(j(R.string.something_goes_wrong));
                }
                z0();
            }
        });

        copyNameButton = rootView.findViewById(R.id.btnCopyProfileName);
        copyNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DownloadListener) o()).onMessage(data.getProfileName());
                z0();
            }
        });

        copyFullNameButton = rootView.findViewById(R.id.btnCopyProfileFullName);
        copyFullNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DownloadListener) o()).onMessage(data.getProfileFullName());
                z0();
            }
        });

        return rootView;
    }

    protected void loadProfilePic(ImageView imageView, String src, boolean defaultPic) {
        j<Bitmap> request = c_2.a(this).b();
        request.a(src);
        request.b(0.3f);
        j<Bitmap> optionsRequest = request
                .a(new f_2().c().a(com.bumptech.glide.load.n.j.c).a(defaultPic ?
                        ContextCompat.getDrawable(
                                imageView.getContext(), R.drawable.ic_profile_50dp) :
                        new ColorDrawable(
                                ContextCompat.getColor(
                                        imageView.getContext(), R.color.colorIconSecondary))));
        optionsRequest.b(new e_2<Bitmap>() {
            @Override
            public boolean a(Bitmap resource, Object model, h_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                Log.d(TAG, "onResourceReady: ");
                return false;
            }

            @Override
            public boolean a(q e, Object model, h_2<Bitmap> target, boolean isFirstResource) {
                Log.d(TAG, "onLoadFailed: exception " + e.getMessage());
                return false;
            }
        });
        optionsRequest.a(imageView);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        Bundle args = t();
        if (args != null) {
            // data stays null when arguments are missing.
            data = (ProfileObject) args.getSerializable("data");
        }
        super.c(savedInstanceState);
    }
}
