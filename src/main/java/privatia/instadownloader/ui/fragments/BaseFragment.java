/*
 * Gives the app's fragments shared actions on saved items: confirming deletion, sharing a media
 * file through a FileProvider content URI, moving an item to the gallery after a storage
 * permission check, copying a caption, and switching to profile, post or video screens. Most of
 * these first call showFullscreenAd, which casts the host to DownloadListener, while screen
 * switches go through listener, which onAttach sets. Deletion and moves go to DataOperationService
 * with the application instance as context. Lifecycle hooks toggle MainActivity's URL bar, expand
 * its app bar on pause and call onDataDetached on each resume.
 */
package privatia.instadownloader.ui.fragments;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DownloadListener;

import privatia.instadownloader.R;
import privatia.instadownloader.services.DataOperationService;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;

import java.io.File;

/**
 * Shared dialog, share, copy and permission helpers for the app's fragments. Several methods cast
 * getActivity() to MainActivity or DownloadListener. listener is usable only when the attached context
 * implements BaseFragmentListener.
 */
abstract public class BaseFragment extends Fragment {

    /**
     * Code passed to requestPermissions; nothing in this class changes it, so permission results
     * from here arrive with code 1.
     */
    private int requestCode = 1;
    protected BaseFragmentListener listener;
    protected ViewGroup nativeAdContainer;

    /** Ads go into screens only while MainActivity shows its ads container, which it hides for subscribers. */
    protected boolean adsShown() {
        android.view.View ads = getActivity() == null ? null : getActivity().findViewById(R.id.linearAdsContainer);
        return ads != null && ads.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Returns the builder rather than a dialog so confirmDelete can attach the Yes and No
     * callbacks before showing it.
     */
    private MaterialDialog.Builder buildDeleteDialog() {
        final MaterialDialog.Builder builder = AppUtils.createStyledDialog(getActivity());
        builder.content(R.string.dialogue_delete_data);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.build();
        return builder;
    }

    /**
     * The null check covers a detached fragment; the cast requires MainActivity as host and throws
     * ClassCastException for any other activity. showBottomBar follows the same rule.
     */
    public void hideBottomBar() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideBottomBar();
        }
    }

    abstract public void onDataReady();

    public void showBottomBar() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showBottomBar();
        }
    }

    /**
     * Requires an attached host that implements DownloadListener; with no activity the call throws
     * NullPointerException.
     */
    public void showFullscreenAd() {
        ((DownloadListener) getActivity()).requestFullscreenAd();
    }

    abstract public void onDataDetached();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing BaseFragmentListener sets listener. openProfile,
        // openPost and playVideo rely on it being set.
        if (context instanceof BaseFragmentListener) {
            listener = (BaseFragmentListener) context;
        }
    }

    // Asks for confirmation, then deletes the item in the background.
    public void confirmDelete(final InstaObject instaObject) {
        showFullscreenAd();
        final MaterialDialog.Builder builder = buildDeleteDialog();
        // Deletion starts only on Yes; No just closes the dialog through the empty callback below.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                DataOperationService.startDeleteData(AppMain.getInstance(), instaObject);
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        });

        // Without window focus, or with no activity, the prompt is skipped entirely, so nothing is
        // deleted although the ad was already requested.
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            builder.show();
        }
    }

    /**
     * Shares the saved file to the single app set by setPackage, with a fixed text line and the
     * stream URI. Any exception, such as a null saved path or a file outside the paths the
     * FileProvider covers, ends in the unable-to-share toast instead of a crash.
     */
    public void shareToInstagram(Media media) {
        showFullscreenAd();
        try {
            File file = new File(media.getMediaSavedPath());
            // The second argument is the FileProvider authority; it has to match the provider
            // declared for the app, or getUriForFile throws and the catch shows the toast.
            Uri fileUri = FileProvider.getUriForFile(AppMain.getInstance(), "privatia.instadownloader", file);
            String extraType = media.isVideo() ? "video/*" : "image/*";
            Intent i = new Intent();
            i.setPackage("com.instagram.android");
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "Using IV Saver Application! #ExampleStudio #exampleStudioApp ");
            i.putExtra(Intent.EXTRA_STREAM, fileUri);
            i.setType(extraType);
            startActivity(Intent.createChooser(i, getResources().getText(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showShortToast(getString(R.string.unable_to_share));
        }
    }

    public void openProfile(ProfileObject profileObject) {
        listener.switchFragment(ProfilePicDownloadFragment.newInstance(profileObject));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs each time the activity is created for this fragment: OptionsFragment hides
        // MainActivity's URL input bar and every other subclass shows it; a finishing activity is
        // left alone.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (this instanceof OptionsFragment) {
                ((MainActivity) getActivity()).hideCheckUrlLayout();
            } else {
                ((MainActivity) getActivity()).showCheckUrlLayout();
            }
        }
    }

    /**
     * The target screen depends on the runtime subclass: DownloadsSelectionFragment opens a
     * MediaItemFragment, GalleryFragment an ExploreFragment, and any other subclass ignores the
     * call.
     */
    public void openPost(InstaObject instaObject) {
        if (this instanceof DownloadsSelectionFragment) {
            listener.switchFragment(MediaItemFragment.newInstance(instaObject));
        } else if (this instanceof GalleryFragment) {

            listener.switchFragment(ExploreFragment.newInstance(instaObject));
        }
    }

    /**
     * Same as shareToInstagram but without setPackage, so the chooser lists any app that accepts
     * the MIME type.
     */
    public void shareToOthers(Media media) {
        showFullscreenAd();

        try {
            File file = new File(media.getMediaSavedPath());
            Uri fileUri = FileProvider.getUriForFile(AppMain.getInstance(), "privatia.instadownloader", file);
            String extraType = media.isVideo() ? "video/*" : "image/*";
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "Using IV Saver Application! #ExampleStudio #exampleStudioApp ");
            i.putExtra(Intent.EXTRA_STREAM, fileUri);
            i.setType(extraType);
            startActivity(Intent.createChooser(i, getResources().getText(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showShortToast(getString(R.string.unable_to_share));
        }
    }

    /**
     * Below API 23 (M) permissions are granted at install, so the runtime check is skipped. With
     * permission the ad is requested before the null check, so a null item still triggers it but
     * starts no move; without permission only the request is made and this call starts no move.
     */
    public void moveToGallery(InstaObject instaObject) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                || AppUtils.hasPermissions(getActivity(), AppConstants.requiredPermissions)) {
            showFullscreenAd();
            if (instaObject == null) return;
            DataOperationService.startSwitchToSdCard(AppMain.getInstance(), instaObject);
        } else {
            requestStoragePermission();
        }
    }

    abstract public void selectItem(InstaObject instaObject);

    public void copyCaption(String caption) {
        showFullscreenAd();
        // msg always holds the tag line and separator, so the caption itself is tested: a null or
        // empty caption copies nothing.
        String msg = "#ivsaver(@example_account)" + System.getProperty("line.separator");
        // A null caption would append the text null here, but the isEmpty check below keeps such a
        // message from being copied.
        msg += caption;
        int toastText;
        if (!AppUtils.isEmpty(caption)) {
            final int sdk = Build.VERSION.SDK_INT;
            // Before API 11 only the text clipboard exists; later versions use ClipData. When getActivity()
            // is null nothing is copied, yet the copied toast still shows.
            if (getActivity() != null && sdk < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(msg);
            } else if (getActivity() != null) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("caption", msg);
                clipboard.setPrimaryClip(clip);
            }
            toastText = R.string.text_copied;
        } else {
            toastText = R.string.text_not_available;
        }
        AppUtils.showShortToast(getString(toastText));
    }

    public void playVideo(String videoPath) {
        showFullscreenAd();
        listener.switchFragment(VideoPlayerFragment.newInstance(videoPath));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Expands MainActivity's app bar when leaving this screen; any exception, e.g. from a null
        // activity or another host class, is swallowed so super.onPause still runs.
        try {
            ((MainActivity) getActivity()).expandAppBar();
        } catch (Exception ex) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // onDataDetached runs before super.onResume on every resume, including the first, so
        // subclasses must handle it before any data is loaded.
        onDataDetached();
        super.onResume();
    }

    abstract public void onPermissionResult(int permissionCode);

    public void requestStoragePermission() {
        // A single request covers all required permissions. It is made at the first permission
        // found missing. Nothing is requested when all are granted or getActivity() is null.
        for (String permission : AppConstants.requiredPermissions) {
            if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(AppConstants.requiredPermissions, requestCode);
                return;
            }
        }
    }

    /**
     * Implemented by the host to replace the visible fragment with the one given.
     */
    public interface BaseFragmentListener {
        void switchFragment(Fragment fragment);
    }

}
