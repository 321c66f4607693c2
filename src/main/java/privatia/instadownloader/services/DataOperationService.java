/*
 * Runs record changes on an IntentService worker thread, one queued intent at a time: marking all
 * stored data checked, deleting a record's media files and list entry, and moving a record's media
 * into the download directory when an SD card is mounted. Static start methods build an intent
 * with an action string and, where needed, the InstaObject as the Serializable extra
 * "content_values". onHandleIntent dispatches on that action. The switch and delete paths reply
 * with a local broadcast carrying "isaction_success" and "error_string", so UI code learns the
 * outcome without holding a reference to the service.
 */
package privatia.instadownloader.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.Media;
import app.util.AppUtils;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataOperationService extends IntentService {

    private static final String TAG = InstaDataDao.class.getSimpleName();

    public DataOperationService() {
        super("DataOperationService");
    }

    private void updateAllDataToChecked() {
        InstaDataDao.markAllChecked();
    }

    /**
     * Needs no extras; the actual work is the single InstaDataDao.markAllChecked call made on the
     * worker thread.
     */
    public static void startUpdateAllDataToChecked(Context context) {
        Intent intent = new Intent(context, DataOperationService.class);
        intent.setAction("update_all_data_to_checked");
        context.startService(intent);
    }

    /**
     * A null object or a record id of -1 or 0 queues nothing and sends no broadcast. Any exception
     * while building or starting the intent is caught and dropped, so the caller gets no signal
     * either way.
     */
    public static void startDeleteData(Context context, InstaObject instaObject) {

        try {
            if (instaObject != null && instaObject.getRecordId() != -1 && instaObject.getRecordId() != 0) {
                Intent intent = new Intent(context, DataOperationService.class);
                intent.setAction("delete_data");
                intent.putExtra("content_values", instaObject);
                context.startService(intent);
            }
        }catch (Exception ex) {
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each media file is deleted before the record is removed through AppMain.removeItem. A file
     * that cannot be deleted does not stop the removal, and null input is ignored.
     */
    private void deleteItems(InstaObject instaObject) {

        if (instaObject == null) return;
        for (Media media : instaObject.getMediaList()) {
            deleteMediaFile(media.getMediaSavedPath());
        }

        AppMain.getInstance().removeItem(instaObject);
    }

    /**
     * An empty path returns at once. A missing file, or one whose delete fails, is passed over
     * silently. Only after a successful delete is the path rescanned, so the media index drops the
     * entry.
     */
    private boolean deleteMediaFile(String savedPath) {
        if (AppUtils.isEmpty(savedPath)) return false;
        File file = new File(savedPath);
        if (file.exists() && file.delete()) {
            AppUtils.scanMediaFile(this, savedPath);
        }
        return false;
    }

    /**
     * Only record id -1 is rejected here; 0 passes. The stored save location is updated only after
     * moveToSdCard returns, because that method throws on any failure. The same object is
     * returned.
     */
    private InstaObject switchToSdCard(InstaObject instaObject) throws Exception {
        if (instaObject == null || instaObject.getRecordId() == -1) {
            throw new Exception("Unable to Save");
        }

        moveToSdCard(instaObject);
        InstaDataDao.updateSaveLocation(instaObject);

        return instaObject;
    }

    /**
     * Unlike startDeleteData, nothing is checked before queueing. Validation happens in
     * switchToSdCard on the worker thread, and a failure comes back as the reply broadcast.
     */
    public static void startSwitchToSdCard(Context context, InstaObject instaObject) {
        Intent intent = new Intent(context, DataOperationService.class);
        intent.setAction("switch_download_data_to_sdcard");
        intent.putExtra("content_values", instaObject);
        context.startService(intent);
    }

    /**
     * Every check runs before the first file moves: a null media entry, a missing file, an empty
     * list, a total size of zero, or a total above available storage all throw. For example, files
     * of 3 MB and 4 MB total 7 MB; with 6 MB available, the insufficient_storage message is thrown
     * and nothing is moved.
     */
    private void moveToSdCard(InstaObject instaObject) throws Exception {
        if (!AppUtils.isSdCardMounted()) {
            throw new Exception("SdCard not available");
        }

        ArrayList<File> fileList = new ArrayList<>();
        for (Media media : instaObject.getMediaList()) {

            if (media == null) {
                throw new Exception("Unable to save. Restart Application");
            }

            File tempFile = media.getMediaSavedFile();
            if (tempFile == null || !tempFile.exists()) {
                throw new Exception("Unable to save. Restart Application");
            }

            fileList.add(tempFile);
        }

        if (fileList.size() <= 0) {
            throw new Exception("Unable to save. Restart Application");
        }

        long totalSize = AppUtils.getTotalSize(fileList);
        if (totalSize == 0) {
            throw new Exception("Unable to save. Restart Application");
        } else if (totalSize > AppUtils.getAvailableStorage()) {
            throw new Exception(getString(R.string.insufficient_storage));
        }

        for (File fromFile : fileList) {
            // Each file keeps its own name under AppUtils.getDownloadDir(). An IOException turns
            // into "Unable to save", and files moved earlier in the loop stay where they are.
            File targetFile = new File(AppUtils.getDownloadDir(),fromFile.getName());
            try {
                FileUtils.moveFile(fromFile, targetFile);
                //Register it to gallery
                AppUtils.scanMediaFile(AppMain.getInstance(), targetFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception("Unable to save");
            }
        }

        for (File toDelete : fileList) {
            toDelete.delete();
        }

    }

    /**
     * "isDataOperationRunning" stays true while this service is alive. DownloadService polls that flag
     * and waits before touching stored data.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppMain.getInstance().getPreferences().edit().putBoolean("isDataOperationRunning", true).apply();
    }

    @Override
    public void onDestroy() {
        AppMain.getInstance().getPreferences().edit().putBoolean("isDataOperationRunning", false).apply();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();


        // An action that matches none of the three strings is ignored, and no broadcast is sent
        // for it.
        if ("update_all_data_to_checked".equals(action)) {
            this.updateAllDataToChecked();

        } else if ("switch_download_data_to_sdcard".equals(action)) {
            // On success, the reply carries the object as "data_object" and AppMain's entry is
            // replaced with it. On failure, the exception message becomes "error_string"; for the
            // storage check this is the localized insufficient_storage text.
            InstaObject instaObject = (InstaObject) intent.getSerializableExtra("content_values");
            Intent msgIntent = new Intent("message_switch_download_data_to_sdcard");

            try {
                this.switchToSdCard(instaObject);
                msgIntent.putExtra("isaction_success", true);
                msgIntent.putExtra("error_string", "");
                msgIntent.putExtra("data_object", instaObject);
                AppMain.getInstance().replaceItem(instaObject, instaObject);

            }catch (Exception ex) {
                msgIntent.putExtra("isaction_success", false);
                msgIntent.putExtra("error_string", ex.getMessage());
                ex.printStackTrace();
            }

            // Sent in both outcomes, so a listener for this action always hears back once per
            // intent.
            this.sendLocalBroadcast(msgIntent);

        } else if ("delete_data".equals(action)) {
            Log.d(TAG, "onHandleIntent: delete_data");
            InstaObject instaObject =  (InstaObject) intent.getSerializableExtra("content_values");
            // This path reports success unconditionally, because deleteItems gives no failure
            // signal and is not wrapped in a try.
            this.deleteItems(instaObject);
            Intent msgIntent = new Intent("message_delete_data");
            msgIntent.putExtra("isaction_success", true);
            msgIntent.putExtra("error_string", "");
            this.sendLocalBroadcast(msgIntent);
        }


    }
}
