/*
 * Static helpers for storage, files, dialogs, toasts, the clipboard, permissions and version
 * checks. The main path is saveBatch. It collects each media item's saved file and uses
 * getTotalSize and getAvailableStorage to check that the batch fits in free external storage. It
 * then copies every file into getDownloadDir, asks the media scanner to index each copy, and
 * deletes the sources only after all copies succeed. Several helpers go through the application
 * singleton, so it must exist before they are called.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import app.model.InstaObject;
import app.model.Media;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "JavaDoc"})
public class AppUtils {

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long availableSpace = -1L;
        // Older releases multiply free blocks by block size, casting both to long first so the
        // product cannot overflow int. For example, 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = (long) stat.getAvailableBlocks() *
                            (long) stat.getBlockSize();
        } else {
            availableSpace = stat.getAvailableBytes();
        }
        return availableSpace;
    }

    /**
     * Calculate the total size based on the given array of files.
     *
     * @param files The array of files to be used to calculate total size.
     * @return long - The total size in bytes.
     */
    public static long getTotalSize(@NonNull List<File> files) {
        // A missing file adds 0 because File.length returns 0 for it. An empty list also yields 0,
        // which saveBatch rejects.
        long totalSize = 0L;
        for (File file : files) {
            totalSize += file.length();
        }
        return totalSize;
    }

    /**
     * Return Uri for the file if it exists
     *
     * @param filePath
     *            Path of the file for which Uri should create.
     * @return Uri - Uri if file exists, null otherwise.
     */
    @Nullable
    public static Uri getFileUri(String filePath) {
        // A null or empty path returns null without touching the file system. Otherwise a file Uri
        // is built only if the file exists at the moment of the call.
        if (isEmpty(filePath)) {
            return null;
        }
        Uri uri = null;
        File file = new File(filePath);
        if (file.exists()) {
            uri = Uri.fromFile(new File(filePath));
        }
        return uri;
    }



    // Returns a builder that has not been shown, with the shared colors already applied. Callers
    // such as RatingPrompt and SuggestionPrompt add the title, content and buttons before calling
    // show.
    @NonNull
    public static MaterialDialog.Builder createStyledDialog(@NonNull Activity activity) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        dialog.backgroundColorRes(R.color.md_grey_white);
        dialog.titleColorRes(R.color.md_grey_800);
        dialog.contentColor(ContextCompat.getColor(activity, R.color.md_grey_700));
        dialog.widgetColorRes(R.color.floating_action_dark);
        dialog.positiveColorRes(R.color.floating_action_dark);
        dialog.negativeColorRes(R.color.floating_action_dark);
        return dialog;
    }

    public static String getStringRes(int resId) {
        return AppMain.getInstance().getResources().getString(resId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getClipboardText(Context context) {
        // Before API 11 the older text clipboard is used, and a missing service gives an empty
        // string.
        if (!AppConstants.isApi11OrAbove) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            return clipboard != null ? (String) clipboard.getText() : "";
        }

        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read. No clip, or an item without text, yields an empty
        // string rather than null.
        ClipData cr = cm != null ? cm.getPrimaryClip() : null;
        if (cr == null) {
            return "";
        }
        ClipData.Item it = cr.getItemAt(0);
        return it != null && it.getText() != null ? it.getText().toString() : "";

    }

    public static void showLongToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void saveBatch(@NonNull InstaObject batch) throws Exception {
        // Storage must be mounted before anything else is checked, because the free-space check
        // reads external storage.
        if (!isSdCardMounted()) {
            throw new Exception("SdCard not available");
        }

        List<File> savedFiles = new ArrayList<>();
        // Every entry needs an existing saved file. One null entry or one missing file aborts the
        // whole batch before anything is copied.
        for (Media media: batch.getMediaList()) {
            if (media == null) {
                throw new Exception("Unable to save. Restart Application");
            }
            File file = media.getMediaSavedFile();
            if (file != null && file.exists()) {
                savedFiles.add(file);
            } else {
                throw new Exception("Unable to save. ");
            }
        }

        if (savedFiles.size() <= 0) {
            throw new Exception("Unable to save. Restart Application");
        }

        final long totalSize = getTotalSize(savedFiles);
        if (totalSize == 0) {
            throw new Exception("Unable to save. Restart Application");
        }

        // Free space is compared once against the combined size. For example, three files of 2 MB
        // each need at least 6 MB free.
        if (totalSize > getAvailableStorage()) {
            throw new Exception(AppMain.getInstance().getString(R.string.insufficient_storage));
        }

        // Each copy keeps its source file name, so a file with the same name in the download
        // directory is overwritten. Each copy is sent to the media scanner straight away. An
        // IOException is logged and reported and stops the loop. Copies made before it stay in
        // place, and no source is touched.
        for (File file: savedFiles) {
            final File downloadMediaFile = new File(getDownloadDir(), file.getName());
            try {
                FileUtils.copyFile(file, downloadMediaFile);
                scanMediaFile(AppMain.getInstance(), downloadMediaFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                throw new Exception("Unable to save");
            }
        }

        // Sources are removed only once every copy has succeeded, so after a failure the batch can
        // be attempted again from them.
        for (File file: savedFiles) {
            file.delete();
        }
    }

    // Returns true without checking below API 23, or when the context or the array is null. It
    // also returns true for an empty array. Otherwise it returns false at the first permission
    // that is not granted.
    public static boolean hasPermissions(@Nullable Context context, @Nullable String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    // Checks one fixed package name through isPackageInstalled. SuggestionPrompt uses the result
    // to skip its dialog.
    public static boolean isStatusSaverInstalled(PackageManager packageManager) {
       return isPackageInstalled("whatsappstory.statussaver.ivstatussaverforwhatsapp", packageManager);
    }

    /**
     * @param cs
     *            Character sequence for which presence of text should be checked.
     * @return boolean - true if the character sequence is null or empty, false otherwise.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    // getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
    // mapped to false.
    public static boolean isPackageInstalled(@NonNull String packageName,@NonNull PackageManager packageManager) {
        boolean appInstall;
        try {
            packageManager.getPackageInfo(packageName, 0);
            appInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstall = false;
        }
        return appInstall;
    }

    // Uses a folder under the external DCIM directory when storage is mounted, and an app-private
    // directory from getDir otherwise. The folder is created on demand.
    public static File getDownloadDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM
                            + "/Insta-Download");
        } else {
            file = AppMain.getInstance().getDir("Insta-Download", Context.MODE_PRIVATE);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void scanMediaFile(Context context, String file) {
        // From API 19 a scan request for the single file is broadcast. Older releases instead
        // broadcast a media-mounted event for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(new File(file));
            mediaScannerIntent.setData(fileContentUri);
            context.sendBroadcast(mediaScannerIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment
                            .getExternalStorageDirectory())));
        }

    }

    public static void showShortToast(String message) {
        Toast toast = Toast.makeText(AppMain.getInstance(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static File getProfileDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM
                            + "/Insta-Profile");
        } else {
            file = AppMain.getInstance().getDir("Insta-Profile", Context.MODE_PRIVATE);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    // Reads the flag stored under mainActivityRunningKey, which is false if it was never written.
    // This class only reads the flag.
    public static boolean isMainActivityRunning() {
        return AppMain.getInstance().getPreferences().getBoolean(AppConstants.mainActivityRunningKey, false);
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
