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
 * o() to MainActivity or DownloadListener. listener is usable only when the attached context
 * implements BaseFragmentListener.
 */
abstract public class BaseFragment extends Fragment {

    /**
     * Request code sent with every storage permission request. It is never reassigned, so it stays
     * 1.
     */
    private int requestCode = 1;
    protected BaseFragmentListener listener;
    protected ViewGroup container;

    /**
     * Builds the yes/no delete confirmation but does not show it. Callers attach the handlers and
     * decide whether to show it.
     */
    private c.a.a.f_2.e_2 buildDeleteDialog() {
        final c.a.a.f_2.e_2 builder = AppUtils.createStyledDialog(o());
        builder.c(R.string.dialogue_delete_data);
        builder.h(R.string.yes);
        builder.f(R.string.no);
        builder.a();
        return builder;
    }

    public void showMainLoading() {
        if (o() != null) {
            ((MainActivity) o()).hideBottomBar();
        }
    }

    abstract public void onDataReady();

    public void showMainMenu() {
        if (o() != null) {
            ((MainActivity) o()).showBottomBar();
        }
    }

    public void hideMainLoading() {
        ((DownloadListener) o()).clearListeners();
    }

    abstract public void onDataDetached();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing BaseFragmentListener sets listener. openProfile,
        // openFragment and openCaption rely on it being set.
        if (context instanceof BaseFragmentListener) {
            listener = (BaseFragmentListener) context;
        }
    }

    // Asks for confirmation, then deletes the item in the background.
    public void saveData(final InstaObject instaObject) {
        hideMainLoading();
        final c.a.a.f_2.e_2 builder = buildDeleteDialog();
        builder.b(new c.a.a.f_2.n() {
            @Override
            public void a(c.a.a.f_2 dialog, c.a.a.b_2 which) {
                // The delete starts through DataOperationService with AppMain's instance rather
                // than this fragment's context.
                DataOperationService.startDeleteData(AppMain.getInstance(), instaObject);
            }
        });

        // Choosing no does nothing beyond the dialog's own handling.
        builder.a(new c.a.a.f_2.n() {
            @Override
            public void a(c.a.a.f_2 dialog, c.a.a.b_2 which) {

            }
        });

        // The dialog is shown only while the window has focus. Otherwise the request is dropped
        // without any message.
        if (o() != null && o().hasWindowFocus()) {
            builder.c();
        }
    }

    public void shareToInstagram(Media media) {
        hideMainLoading();
        try {
            File file = new File(media.getMediaSavedPath());
            // The authority must match the FileProvider declared for this app, or getUriForFile
            // throws and the user sees the unable-to-share toast.
            Uri fileUri = FileProvider.getUriForFile(AppMain.getInstance(), "privatia.instadownloader", file);
            // Only the video flag selects the type; any other media is sent as an image.
            String extraType = media.isVideo() ? "video/*" : "image/*";
            Intent i = new Intent();
            i.setPackage("com.instagram.android");
            // The read grant lets the receiving app open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "Using IV Saver Application! #ExampleStudio #exampleStudioApp ");
            i.putExtra(Intent.EXTRA_STREAM, fileUri);
            i.setType(extraType);
            a(Intent.createChooser(i, I().getText(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showShortToast(j(R.string.unable_to_share));
        }
    }

    public void openProfile(ProfileObject profileObject) {
        listener.switchFragment(ProfilePicDownloadFragment.newInstance(profileObject));
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if (o() != null && !o().isFinishing()) {
            // OptionsFragment hides the check-URL layout; every other subclass shows it.
            if (this instanceof OptionsFragment) {
                ((MainActivity) o()).hideCheckUrlLayout();
            } else {
                ((MainActivity) o()).showCheckUrlLayout();
            }
        }
    }

    public void openFragment(InstaObject instaObject) {
        // Only DownloadsSelectionFragment and GalleryFragment navigate; other subclasses ignore
        // the call.
        if (this instanceof DownloadsSelectionFragment) {
            listener.switchFragment(MediaItemFragment.repostMedia(instaObject));
        } else if (this instanceof GalleryFragment) {

            listener.switchFragment(ExploreFragment.repostMedia(instaObject));
        }
    }

    public void shareToOthers(Media media) {
        hideMainLoading();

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
            a(Intent.createChooser(i, I().getText(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showShortToast(j(R.string.unable_to_share));
        }
    }

    public void downloadData(InstaObject instaObject) {
        // Below API 23 permissions are granted at install, so the runtime check runs only on M and
        // later.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                || AppUtils.hasPermissions(o(), AppConstants.requiredPermissions)) {
            hideMainLoading();
            // A null object is ignored only once permission is held. Without permission the
            // request is made either way.
            if (instaObject == null) return;
            DataOperationService.startSwitchToSdCard(AppMain.getInstance(), instaObject);
        } else {
            requestStoragePermission();
        }
    }

    abstract public void deleteData(InstaObject instaObject);

    public void copyCaption(String caption) {
        hideMainLoading();
        // msg always holds the tag line and separator. With a null caption, the text "null" is
        // appended.
        String msg = "#ivsaver(@example_account)" + System.getProperty("line.separator");
        msg += caption;
        int toastText;
        if (!AppUtils.isEmpty(msg)) {
            final int sdk = Build.VERSION.SDK_INT;
            // Before API 11 only the text clipboard exists; later versions use ClipData. When o()
            // is null nothing is copied, yet the copied toast still shows.
            if (o() != null && sdk < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) o().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(msg);
            } else if (o() != null) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) o().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("caption", msg);
                clipboard.setPrimaryClip(clip);
            }
            toastText = R.string.text_copied;
        } else {
            toastText = R.string.text_not_available;
        }
        AppUtils.showShortToast(j(toastText));
    }

    public void openCaption(String caption) {
        hideMainLoading();
        listener.switchFragment(VideoPlayerFragment.newInstance(caption));
    }

    @Override
    public void e0() {
        super.e0();
    }

    @Override
    public void g0() {
        // Any exception from the cast or the call is swallowed, so the superclass call always
        // runs.
        try {
            ((MainActivity) o()).expandAppBar();
        } catch (Exception ex) {
        }
        super.g0();
    }

    @Override
    public void h0() {
        // Subclasses are told before the superclass call.
        onDataDetached();
        super.h0();
    }

    abstract public void onPermissionResult(int permissionCode);

    public void requestStoragePermission() {
        // A single request covers all required permissions. It is made at the first permission
        // found missing. Nothing is requested when all are granted or o() is null.
        for (String permission : AppConstants.requiredPermissions) {
            if (o() != null && ContextCompat.checkSelfPermission(o(), permission) != PackageManager.PERMISSION_GRANTED) {
                a(AppConstants.requiredPermissions, requestCode);
                return;
            }
        }
    }

    public interface BaseFragmentListener {
        void switchFragment(Fragment fragment);
    }

}
