/*
 * Fetches a profile's picture link in the background, loads the picture as a bitmap through Glide
 * and lets the user save it as a JPEG. While the link is fetched, the locally stored copy of the
 * picture is shown blurred. Once Glide delivers a bitmap, it is kept in downloadedBitmap, which
 * enables the save menu item and is the source for the saved file. onCreate must run first,
 * because it sets the profile and request manager that onCreateView and the download use. The
 * isAlive flag and the callback detached in onDestroy stop late fetch results from reaching views
 * that are gone.
 */
package privatia.instadownloader.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.db.ProfilePicLinkFetcher;
import app.model.InstaObject;
import app.model.ProfileObject;
import app.util.AppUtils;
import app.util.BlurTransformation;
import app.util.ConnectivityChecker;
import privatia.instadownloader.R;
import privatia.instadownloader.ui.view.SquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfilePicDownloadFragment extends BannerAdFragment implements View.OnClickListener {

    private static final String TAG = ProfilePicDownloadFragment.class.getSimpleName();

    /**
     * A new fetcher is created on each download attempt, including each retry from the error view.
     */
    private ProfilePicLinkFetcher downloader;

    private ProfileObject profile;
    private View rootView;
    private SquareImageView profileImageView;
    private RequestManager requestManager;

    private LinearLayout errorView;
    private ProgressBar progressBar;

    /**
     * Stays null until Glide delivers the bitmap. onPrepareOptionsMenu, the posted restore in
     * onCreateView and saveImageToGallery all read it, and onDestroy resets it.
     */
    private Bitmap downloadedBitmap = null;

    /**
     * Each instance has its own flag. It is set true in onCreate and false in onDestroy. The
     * fetch callback only posts the image while it is true.
     */
    private boolean isAlive = false;

    /**
     * The profile is stored as a Serializable under "profile"; onCreate reads it back under the
     * same key.
     */
    public static ProfilePicDownloadFragment newInstance(ProfileObject profile) {
        ProfilePicDownloadFragment ppd = new ProfilePicDownloadFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        ppd.setArguments(args);
        return ppd;
    }

    private void setErrorVisible(boolean flag) {
        errorView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * When the device is offline, the method shows the error view and returns without creating a
     * fetcher. Otherwise it attaches a callback, shows the spinner and starts the fetch.
     */
    private void startDownload()
    {
        boolean isOnline = ConnectivityChecker.getInstance().isOnline();
        if (!isOnline) {
            AppUtils.showShortToast(getString(R.string.internet_error));
            setProgressVisible(false);
            setErrorVisible(true);
            return;
        }

        downloader = new ProfilePicLinkFetcher(profile.getProfileName());
        downloader.setCallback(new ProfilePicLinkFetcher.ProfilePicCallback() {
            @Override
            public void onResult(final String url) {
                // An empty link only adds a toast here. The call below still reaches showImage,
                // which turns an empty link into the error view. runOnUiThread moves both pieces
                // of view work onto the main thread.
                if(AppUtils.isEmpty(url)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showShortToast("Error : Unable to Download Profile Pic");
                        }
                    });
                }
                //check if current Fragment is running
                if (isAlive) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage(url);
                        }
                    });
                }
            }
        });

        // Rebuilding the menu makes onPrepareOptionsMenu re-evaluate whether saving is allowed.
        getActivity().invalidateOptionsMenu();

        setErrorVisible(false);
        setProgressVisible(true);
        downloader.start();
    }

    /**
     * An empty link ends in the error view. Otherwise the bitmap goes into a CustomTarget rather
     * than straight into the view, so it can be kept for saving as well as drawn.
     */
    private void showImage(String url)
    {
        if(AppUtils.isEmpty(url))
        {
            setErrorVisible(true);
            setProgressVisible(false);
            getActivity().invalidateOptionsMenu();
            return ;
        }

        RequestBuilder<Bitmap> request = requestManager.asBitmap();
        request.load(url);
        // AUTOMATIC leaves Glide to choose how the remote image is cached on disk.
        request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
               .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                downloadedBitmap = bitmap;
                profileImageView.setImageBitmap(bitmap);

                setProgressVisible(false);
                setErrorVisible(false);

                // The empty catch swallows any failure of the menu refresh, such as a null
                // activity once the fragment is detached.
                try {
                    getActivity().invalidateOptionsMenu();
                }catch (Exception e){}
            }

            // The load failed: the error view offers a retry.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                setProgressVisible(false);
                setErrorVisible(true);

                try {
                    getActivity().invalidateOptionsMenu();
                }catch (Exception e){}
            }

            // The request was cleared (the fragment is going away): the spinner stops.
            @Override
            public void onLoadCleared(Drawable placeholder) {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void selectItem(InstaObject data) {
        //Do nothing for now
    }

    @Override
    public void onDataReady() {
        //Do nothing for now
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPermissionResult(int pos) {
        //Do nothing since this fragment does not have any adapter
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");

        //Set activity title
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(getActivity().getString(R.string.profile_pic_download));
        } catch (Exception e) {
        }

        // Options menu setup and hiding the bottom bar run on every call, before the early return
        // for a reused view.
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();

        hideBottomBar();

        // A reused view keeps whatever image it already shows; no new download is started in that
        // case.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_profile_pic_download, container, false);

        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prgDownloadProfilePic);


        setProgressVisible(true);

        errorView = (LinearLayout) rootView.findViewById(R.id.errorView);
        errorView.setOnClickListener(this);

        setErrorVisible(false);

        profileImageView = (SquareImageView) rootView.findViewById(R.id.imgProfilePicDownload);
        // Posting delays this until the view is attached. Without a bitmap, it shows the stored
        // local picture blurred, if that file exists. With a bitmap, it redraws the bitmap
        // center-cropped, clears the spinner and error and refreshes the menu.
        profileImageView.post(new Runnable() {
            @Override
            public void run() {
                if (downloadedBitmap == null) {
                    File f = new File(profile.getProfilePicPath());
                    if (f.exists()) {
                        requestManager.load(f)
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(getActivity())))
                                .into(profileImageView);
                    }
                } else {
                    setProgressVisible(false);
                    setErrorVisible(false);

                    requestManager.load(downloadedBitmap)
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_default_profile))
                            .apply(RequestOptions.centerCropTransform())
                            .into(profileImageView);
                    getActivity().invalidateOptionsMenu();
                }
            }
        });

        // The banner ad and the download both start only when the view is first inflated.
        loadBannerAd();

        //Start data downloading process
        startDownload();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_pic_download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The save item is enabled only while a bitmap is held. Before the load finishes, or after a
     * failed load, it stays disabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        boolean enabled = false;
        if (downloadedBitmap != null) {
            item = menu.findItem(R.id.action_save_profile_pic);
            enabled = true;
        } else {
            item = menu.findItem(R.id.action_save_profile_pic);
        }
        item.setEnabled(enabled);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass call.
        switch (item.getItemId()) {
            case R.id.action_save_profile_pic:
                saveImageToGallery();
            break;

            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Log.d(TAG, "onCreate: ");

        // The flag is set before any fetch can start, so the first result can reach showImage.
        isAlive = true;
        requestManager = Glide.with(this);

        // Take instance passed as argument
        Bundle arguments = getArguments();
        // Without a profile argument, the fragment shows a toast and goes back, leaving profile
        // null.
        if (arguments != null && arguments.getSerializable("profile") != null) {
            profile = (ProfileObject) arguments.getSerializable("profile");
        } else {
            //If no data do go back
            AppUtils.showShortToast("Something goes wrong");
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing isAlive and detaching the callback keep a late fetch result from posting to
        // this fragment. Clearing the request manager on the image view stops Glide's loads into
        // it.
        downloadedBitmap = null;
        isAlive = false;

        if (downloader != null) {
            downloader.setCallback(null);
        }
        requestManager.clear(profileImageView);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Tapping the error view retries: it hides the error, shows the spinner and fetches the
        // link again.
        if(view == errorView) {
            getActivity().invalidateOptionsMenu();
            setProgressVisible(true);
            setErrorVisible(false);
            startDownload();
        }
    }

    /**
     * The file name is the profile name followed by a fourteen-digit yyyyMMddHHmmss timestamp and
     * ".jpg", so a profile named "sample" gives "sample" plus fourteen digits plus ".jpg" in the
     * profile directory.
     */
    private void saveImageToGallery() {
        requestStoragePermission();
        String fname = profile.getProfileName() + new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";

        File file = new File(AppUtils.getProfileDir(), fname);
        FileOutputStream out;

        try {

            out = new FileOutputStream(file);
            // The bitmap is written as JPEG at quality 90, and the path is passed to the media
            // scanner. Any IOException while opening or writing the file ends in the
            // unable-to-save toast.
            downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            AppUtils.scanMediaFile(getActivity(), file.getAbsolutePath());

            AppUtils.showShortToast(getString(R.string.save_media_noti_content_text));
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showShortToast(getString(R.string.unable_to_save));
        }
    }
}
