/*
 * Downloads media for URLs passed to startDownload. Each URL is resolved into an InstaObject by
 * InstaDataGenerator, fetched by MediaDownloader, and reported as progress, error and completion
 * through local broadcasts. All of these broadcasts share one action string and differ by the
 * "download_action" extra, and a notification runs alongside them. When a download completes, the
 * object may first be saved to the gallery (the "directGallery" preference) and is then stored
 * through InstaDataDao. After that it is added to AppMain's in-memory lists and announced. Before
 * any data-store write, the worker polls the "isDataLoading" and "isDataOperationRunning" flags
 * that DataService and DataOperationService keep, sleeping until both are false. pendingTasks
 * counts intents that have been received but not yet begun, and this count is shown in the
 * notifications.
 */
package privatia.instadownloader.services;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import app.db.FetchException;
import app.db.InstaDataDao;
import app.db.InstaDataGenerator;
import app.download.DownloadListener;
import app.download.MediaDownloader;
import app.model.InstaObject;
import app.model.ProfileObject;
import app.util.AppConstants;
import app.util.AppUtils;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * One id is shared by the foreground, checking and progress notifications, so each post
     * replaces the previous one instead of stacking.
     */
    private static int NOTIFICATION_ID = 205;
    /**
     * True from onCreate until onDestroy. Because it is static, other code can read it without a
     * service reference.
     */
    public static boolean isRunning = false;
    private NotificationManager notificationManager;
    private SharedPreferences preferences;
    /**
     * Volatile because onStartCommand writes it on the main thread while the worker thread reads
     * it. Both writes happen inside synchronized(this).
     */
    private volatile int pendingTasks = 0;
    /**
     * Time of the last progress notification shown. Only throttleProgress reads it or sets it.
     */
    private long lastProgressUpdate = 0;

    public DownloadService() {
        super("download_service");
    }

    /**
     * Blocks until neither flag is set, polling every 2 s; an interrupt is logged and the loop
     * continues. For a non-null object, the profile is looked up by username. The object and
     * profile are added to AppMain only when the main-activity key is set in the "Options"
     * preferences, but the completion broadcast is sent regardless.
     */
    private void onDownloadDone(InstaObject instaObject) {
        while (AppMain.getInstance().getPreferences().getBoolean("isDataLoading", false)
                || AppMain.getInstance().getPreferences().getBoolean("isDataOperationRunning", false)) {
            try {
                Log.d(TAG, "onDownloadDone: thread sleep");
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Log.d(TAG, "onDownloadDone: thread sleep exception " + ex);
                ex.printStackTrace();
            }
        }

        if (instaObject == null) {
            Log.d(TAG, "onDownloadDone: Download Object is Null");
        } else {

            ProfileObject profileObject = InstaDataDao.getProfileByName(instaObject.getUsername());

            if (preferences.getBoolean(AppConstants.mainActivityRunningKey, false)) {
                AppMain.getInstance().addItem(instaObject);
                AppMain.getInstance().addToHistory(profileObject);
            }

            Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
            intent.putExtra("download_action", "download_complete");
            intent.putExtra("downloadObject", instaObject);
            intent.putExtra("downloadProfileObject", profileObject);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Uses the application instance as context, so callers need none. On Oreo and above,
     * startForegroundService requires the service to call startForeground soon after it starts,
     * which onCreate does.
     */
    public static void startDownload(String url) {
        Intent intent = new Intent(AppMain.getInstance(), DownloadService.class);
        intent.putExtra("url", url);

        if (AppUtils.isOreoOrAbove()) {
            ContextCompat.startForegroundService(AppMain.getInstance(), intent);
        } else {
            AppMain.getInstance().startService(intent);
        }

    }

    /**
     * isPrivate is true only on the FetchException path in startDownloadTask. The gallery flag is
     * always false here, which sets these errors apart from sendGallerySaveError.
     */
    private void sendErrorBroadcast(String url, String message, boolean isPrivate) {
        Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
        intent.putExtra("download_action", "error");
        intent.putExtra("error_url", url);
        intent.putExtra("download_error_message_text", message);
        intent.putExtra("is_private_profile_error", isPrivate);
        intent.putExtra("is_gallery_save_error", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Skips an update that arrives within 600 ms of the last one shown, unless percentage is 100,
     * so completion is always displayed. For example, with the last update at t=1000: 50% at
     * t=1400 is skipped, 100% at t=1400 is shown, and 60% at t=1700 is shown. The timestamp is
     * taken after the notification is posted.
     */
    private void throttleProgress(int percentage,
                                  boolean isMultiple,
                                  boolean isVideo,
                                  int multipleItemNumber,
                                  int multipleItemCount) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressUpdate < 600 && percentage < 100) {
            return;
        }

        updateProgressNotification(
                percentage,
                isMultiple,
                isVideo,
                multipleItemNumber,
                multipleItemCount);
        lastProgressUpdate = System.currentTimeMillis();
    }

    /**
     * The order is: optional gallery copy, wait for the data flags, insert, then onDownloadDone. A
     * gallery failure broadcasts an error but the record is still stored. Without storage
     * permission, only the gallery error is sent and the gallery copy is skipped.
     */
    private void storeDownloadedObject(InstaObject instaObject) {

        boolean directGallery = AppMain.getInstance().getPreferences().getBoolean("directGallery", false);

        if (directGallery) {
            boolean hasPermission = hasStoragePermission();
            if (hasPermission) {
                try {
                    Log.d(TAG, "storeInstaObjectToDataBase: InstaOnject before transform " + instaObject.toString());
                    AppUtils.saveBatch(instaObject);
                    InstaDataDao.relocateMedia(instaObject);
                    Log.d(TAG, "storeInstaObjectToDataBase: InstaOnject after transform " + instaObject.toString());
                } catch (Exception ex) {
                    sendErrorBroadcast("", getString(R.string.error_message_direct_gallery_save), false);
                    Log.e(TAG, String.valueOf(ex.getMessage()));

                    Crashlytics.logException(new Throwable("Error During Direct Gallery Save " + ex.getMessage()));

                }
            } else {
                sendGallerySaveError(getString(R.string.storage_permission_error_direct_gallery_save));
            }
        }

        // Same flags that onDownloadDone polls, checked here every 1.5 s so the insert does not
        // overlap a load or record change.
        while (AppMain.getInstance().getPreferences().getBoolean("isDataLoading", false)
                || AppMain.getInstance().getPreferences().getBoolean("isDataOperationRunning", false)) {
            try {
                Log.d(TAG, "Data Service is running. thread is going to sleep for 1500");
                Thread.sleep(1500);
            } catch (InterruptedException ex) {
                Log.d(TAG, "DataService thread sleep exception " + ex);
                ex.printStackTrace();
            }
        }

        try {
            // The record id read afterwards decides the outcome: with -1 or 0, no completion
            // broadcast or list update happens. Exceptions are logged and sent to Crashlytics
            // without any broadcast.
            InstaDataDao.addInstaData(instaObject);
            if (instaObject != null && (instaObject.getRecordId() != -1 && instaObject.getRecordId() != 0)) {
                onDownloadDone(instaObject);
            }
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            Crashlytics.logException(ex);
        }
    }

    /**
     * The steps are: announce checking, resolve the URL, mark the object as internally stored,
     * start the download. A FetchException is reported with the private-profile flag set, and any
     * other exception without it. The "download_task_done" broadcast depends on pendingTasks,
     * which onHandleIntent lowered before this call. For example, with three URLs queued the count
     * goes 3→2 for the first, so there is no done broadcast, and reaches 0 for the third, which
     * sends it.
     */
    private void startDownloadTask(String url) {
        if (AppUtils.isEmpty(url)) return;
        notifyCheckingUrl();
        try {
            InstaDataGenerator instaDataGenerator = new InstaDataGenerator(url);
            InstaObject instaObject = instaDataGenerator.getResult();
            instaObject.setInsideInternalStorage(true);
            onTaskStarted();

            MediaDownloader downloader = new MediaDownloader(this, instaObject, new DownloadListener() {
                @Override
                public void onProgress(int percentage, boolean isMultiple, boolean isVideo, int multipleItemNumber, int multipleItemCount) {
                    // The notification is throttled, but this broadcast goes out on every progress
                    // callback.
                    throttleProgress(percentage, isMultiple, isVideo, multipleItemNumber, multipleItemCount);
                    Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
                    // Receivers must match the action value exactly as spelled here.
                    intent.putExtra("download_action", "dowload_progress");
                    intent.putExtra("progress", percentage);
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                }

                @Override
                public void onComplete(InstaObject object) {
                    storeDownloadedObject(object);
                }

                @Override
                public void onError(String message) {
                    Log.d("DownloadIntentService", "onError: " + message);
                    sendErrorBroadcast(url, message, false);
                }
            });

            downloader.start();

        } catch (FetchException ex) {
            sendErrorBroadcast(url, ex.getMessage(), true);
            ex.printStackTrace();
        } catch (Exception e) {
            sendErrorBroadcast(url, e.getMessage(), false);
            e.printStackTrace();
        }

        if (pendingTasks <= 0) {
            Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
            intent.putExtra("download_action", "download_task_done");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private NotificationCompat.Builder createNotificationBuilder() {

        // Every notification here is built from this one channel id and small icon. Callers add
        // the title, text and progress.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download_progress");

        builder.setSmallIcon(R.drawable.ic_download_notification);
        return builder;
    }

    /**
     * Carries no "error_url" and sets the gallery flag, so receivers can tell a failed gallery
     * save from a failed download.
     */
    private void sendGallerySaveError(String message) {
        Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
        intent.putExtra("download_action", "error");
        intent.putExtra("download_error_message_text", message);
        intent.putExtra("is_private_profile_error", false);
        intent.putExtra("is_gallery_save_error", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean hasStoragePermission() {
        // Below API 23, storage permission is granted at install, so the method returns true
        // without a runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void notifyCheckingUrl () {
        updateCheckingNotification();
        Intent intent = new Intent("instasaver.privatia.instadownloader.service.downloadstuff");
        intent.putExtra("download_action", "checking_url");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onTaskStarted() {
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Preparing download");
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Shows an indeterminate bar with the count of intents still waiting. On Oreo and above, it
     * re-posts through startForeground so the service stays in the foreground; below that, it
     * posts through notificationManager.
     */
    public void updateCheckingNotification() {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setProgress(0, 0, true);
        builder.setContentTitle(getString(R.string.checking_media_url));
        builder.setContentText((pendingTasks) + " " + getResources().getString(R.string.item_remaining));
        if (AppUtils.isOreoOrAbove()) {
            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * The title depends on isMultiple and isVideo. Both album branches show the same text and set
     * the badge number to multipleItemNumber + 1, so an index of 0 shows 1. The bar is determinate
     * out of 100.
     */
    public void updateProgressNotification(int percentage, boolean isMultiple,
                                           boolean isVideo,
                                           int multipleItemNumber,
                                           int multipleItemCount) {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (isMultiple && isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.album));
            builder.setContentText(pendingTasks + " " + getResources().getString(R.string.item_remaining));
            builder.setNumber(multipleItemNumber + 1);
        } else if (isMultiple && !isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.album));
            builder.setContentText(pendingTasks + " " + getResources().getString(R.string.item_remaining));
            builder.setNumber(multipleItemNumber + 1);
        } else if (!isMultiple && isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.video));
            builder.setContentText(pendingTasks + " " + getResources().getString(R.string.item_remaining));
        } else if (!isMultiple && !isVideo){
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.image));
            builder.setContentText(pendingTasks + " " + getResources().getString(R.string.item_remaining));
        }

        builder.setProgress(100, percentage, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);

        // On Oreo and above, the service enters the foreground at creation to meet the
        // startForegroundService deadline, before any intent is handled.
        if (AppUtils.isOreoOrAbove()) {
            startForegroundNotification();
        }

    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (AppUtils.isOreoOrAbove()) {
            // Passing true also removes the notification. Below Oreo it was posted directly, so it
            // is cancelled by id instead.
            stopForeground(true);
        } else {
            cancelNotification();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // The count drops when handling begins rather than when it ends, so it covers only intents
        // still waiting in the queue. The guard keeps it from going below zero.
        synchronized (this) { if (pendingTasks != 0) pendingTasks -= 1; }

        if (intent != null) {
            // The URL comes from the "url" extra that startDownload puts in the intent. A null or
            // empty value returns early inside startDownloadTask.
            startDownloadTask(intent.getExtras().getString("url"));
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when each intent arrives, before it is queued, so the count
        // already includes this intent when onHandleIntent decrements it.
        synchronized (this) { pendingTasks += 1; }
        return super.onStartCommand(intent, flags, startId);
    }


}
