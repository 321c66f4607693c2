/*
 * Refreshes the app's download, gallery and history lists on an IntentService worker thread and
 * announces each finished refresh by local broadcast. Each static start method sends only an
 * action string. onHandleIntent maps that action to the matching AppMain refresh call, then
 * broadcasts the same name prefixed with "message_". Intents queued together are handled one after
 * another in arrival order.
 */
package privatia.instadownloader.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import privatia.instadownloader.ui.AppMain;

public class DataService extends IntentService {

    private static final String TAG = DataService.class.getSimpleName();

    public DataService() {
        super("DataService");
    }

    private void loadDownloadData() {
        AppMain.getInstance().refreshDownloadItems();
    }

    public static void startLoadDownloadData(Context context) {
        Intent intent = new Intent(context, DataService.class);
        intent.setAction("load_download_data");
        context.startService(intent);
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void loadGalleryData() {
        AppMain.getInstance().refreshGalleryItems();
    }

    public static void startLoadGalleryData(Context context) {
        Intent intent = new Intent(context, DataService.class);
        intent.setAction("load_gallery_data");
        context.startService(intent);
    }

    private void loadProfileData() {
        AppMain.getInstance().refreshHistoryItems();
    }

    /**
     * The "profile" action refreshes AppMain's history items, and its reply is
     * "message_load_profile_data".
     */
    public static void startLoadProfileData(Context context) {
        Intent intent = new Intent(context, DataService.class);
        intent.setAction("load_profile_data");
        context.startService(intent);
    }

    /**
     * "isDataLoading" is this service's own flag (DataOperationService keeps its own). DownloadService
     * blocks on it while this service is alive.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppMain.getInstance().getPreferences().edit().putBoolean("isDataLoading", true).apply();
    }

    @Override
    public void onDestroy() {
        AppMain.getInstance().getPreferences().edit().putBoolean("isDataLoading", false).apply();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();

        // Stays null for an unknown action, so the check below sends nothing in that case.
        Intent msgIntent = null;

        if ("load_download_data".equals(action)) {
            Log.d(TAG, "onHandleIntent: " + action);
            this.loadDownloadData();
            msgIntent = new Intent("message_load_download_data");
        } else if ("load_gallery_data".equals(action)) {
            this.loadGalleryData();
            msgIntent = new Intent("message_load_gallery_data");
        } else if ("load_profile_data".equals(action)) {
            this.loadProfileData();
            msgIntent = new Intent("message_load_profile_data");
        }


        // The reply is broadcast only after the refresh call has returned, so receivers can read
        // the refreshed lists straight away.
        if (msgIntent != null) {
            this.sendLocalBroadcast(msgIntent);
        }
    }
}
