/*
 * Runs a long-lived, sticky service that keeps a foreground notification and passes download
 * requests on to DownloadService. Requests come from three sources: clipboard changes whose text
 * starts with one of the listed URL prefixes, start intents with the "try_again" or
 * "download_intent" actions, and bound clients calling startDownload through ServiceBinder.
 * Progress and results come back as local broadcasts handled by downloadReceiver. It updates the
 * shared notification id 101, posts separate error notifications and forwards completed items to
 * the registered DownloadCallback. The "runAlways" preference (default true) decides whether the
 * service stays in the foreground or stops itself once no download is marked in progress.
 */
package privatia.instadownloader.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.ProfileObject;
import app.util.AppConstants;
import app.util.AppUtils;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.PermissionActivity;

public class StickeyDownloadService extends Service {
    private static final String TAG = StickeyDownloadService.class.getSimpleName();
    /**
     * Static, so the flag is shared by every instance and outlives a service restart within the
     * same process. markDownloadStarted sets it and onDownloadsFinished clears it, and the
     * task-done handler reads it to decide whether to keep running.
     */
    private static boolean downloadInProgress = false;
    /**
     * Each error notification increments this before use, so the first one gets id and request
     * code 1111.
     */
    public static int notificationCounter = 1110;
    /**
     * Fixed id and request code for storage-permission errors, so a newer gallery error replaces
     * the older notification instead of stacking.
     */
    public static int galleryErrorRequestCode = 2121;
    private ClipboardManager clipboardManager;
    private LocalBroadcastManager broadcastManager;
    private SharedPreferences preferences;
    /**
     * Null while no client is registered; only the download_complete branch reads it.
     */
    private DownloadCallback downloadCallback;
    private IBinder binder = new ServiceBinder();
    private NotificationManager notificationManager;

    public interface DownloadCallback {
        void onDownloadComplete(InstaObject downloadObject, ProfileObject profileObject);
    }

    private void cancelNotification(int notId) {
        NotificationManager notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notId);
    }

    /**
     * Example: with 3 unchecked items the progress notification shows "3 " plus the save text;
     * with 0 it falls back to the default prompt.
     */
    private void showDownloadNotification(boolean fromDownload, boolean downloadNotification) {
        long uncheckedItemsCount = InstaDataDao.getUncheckedCount();
        if(uncheckedItemsCount <= 0) {
            showDefaultNotification();
        } else {
            showProgressNotification(fromDownload, (int) uncheckedItemsCount, downloadNotification);
        }
    }

    /**
     * Called only on Android O or later, because NotificationChannel does not exist earlier;
     * registering an existing channel id again does not create a duplicate.
     */
    private void createNotificationChannels() {

        NotificationChannel serviceChannel = new NotificationChannel("main_service_notification", "Download Service Notification", NotificationManager.IMPORTANCE_LOW);
        serviceChannel.enableLights(false);
        serviceChannel.setShowBadge(false);
        serviceChannel.enableVibration(true);
        serviceChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(serviceChannel);


        NotificationChannel progressChannel = new NotificationChannel("download_progress", "Download Progress", NotificationManager.IMPORTANCE_LOW);
        progressChannel.enableLights(false);
        progressChannel.setShowBadge(false);
        progressChannel.enableVibration(false);
        // Passing null removes the sound so repeated progress updates stay silent.
        progressChannel.setSound(null, null);
        progressChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(progressChannel);

        NotificationChannel errorChannel = new NotificationChannel("download_error", "Download Error", NotificationManager.IMPORTANCE_LOW);
        errorChannel.enableLights(true);
        errorChannel.setLightColor(Color.RED);
        errorChannel.setShowBadge(false);
        errorChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(errorChannel);

    }

    /**
     * Shared base for the default and progress notifications; both post under id 101 on the
     * main_service_notification channel, so each call replaces the previous one.
     */
    private NotificationCompat.Builder createBaseNotificationBuilder() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"main_service_notification");

        mBuilder.setSmallIcon(R.drawable.ic_download_notification);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setWhen(0L);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));

        return mBuilder;
    }

    private PendingIntent createContentPendingIntent() {
        Intent showTaskIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // only refreshes its extras.
        return PendingIntent.getActivity(this, 0, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * The service stops only when runAlways is off and DownloadService reports it is not running;
     * otherwise it stays in the foreground.
     */
    public void onDownloadsFinished() {
        this.downloadInProgress = false;
        if (!preferences.getBoolean("runAlways", true) && !DownloadService.isRunning) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Takes MainActivity, which therefore implements DownloadCallback; clearDownloadCallback drops
     * the reference again.
     */
    public void setDownloadCallback(MainActivity callback) {
        this.downloadCallback = callback;
    }

    public void startDownload(String url) {
        Log.d(TAG, "startDownload: ");
        DownloadService.startDownload(url);
    }

    public void showErrorNotification(String url, String errorMessage,
                                      boolean isPrivateProfileError,
                                      boolean isGallerySaveError) {
        // Title and text start as generic values; a private-profile or gallery-save error replaces
        // both, with the text becoming the broadcast's errorMessage.
        String notiTitle = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.error);
        if (isPrivateProfileError) {
            notiTitle = getString(R.string.account_is_private);
        } else if (isGallerySaveError) {
            notiTitle = getString(R.string.title_storage_permission_error_direct_gallery_save);
        }
        String notiText = getString(R.string.unable_to_download);
        if (isPrivateProfileError || isGallerySaveError) {
            notiText = errorMessage;
        }

        //trying to add notification for each error msg
        notificationCounter++;

        PendingIntent pendingTryAgainIntent;
        // Gallery-save errors open PermissionActivity so storage access can be granted. Every
        // other error retries by restarting this service with the try_again action, the failed URL
        // and this notification's id.
        if (isGallerySaveError) {
            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            permissionIntent.putExtra("is_gallery_save_error", true);
            pendingTryAgainIntent = PendingIntent.getActivity(this, galleryErrorRequestCode, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent tryAgainIntent = new Intent(this, StickeyDownloadService.class);
            tryAgainIntent.setAction("try_again");
            tryAgainIntent.putExtra("url", url);
            tryAgainIntent.putExtra("notId", notificationCounter);
            // FLAG_CANCEL_CURRENT replaces any older intent with the same request code, but the
            // incremented counter makes that code unique per error, so earlier retry notifications
            // keep their own URLs.
            pendingTryAgainIntent = PendingIntent.getService(this, notificationCounter, tryAgainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationCompat.Builder errorBuilder = new NotificationCompat.Builder(this, "download_error");
        errorBuilder.setSmallIcon(R.drawable.ic_download_notification);

        errorBuilder.setContentTitle(notiTitle);

        errorBuilder.setContentText(notiText);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // Same choice as the content text above: the generic message unless the error is
        // private-profile or gallery-save.
        bigStyle.bigText((!isPrivateProfileError && !isGallerySaveError) ? getString(R.string.unable_to_download) : errorMessage);
        errorBuilder.setStyle(bigStyle);

        errorBuilder.setSubText(getString(R.string.tap_to_retry));
        errorBuilder.setTicker(getString(R.string.unable_to_download));
        errorBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        errorBuilder.setWhen(0L);
        // Auto-cancel removes the notification on tap; for retries, onStartCommand also cancels it
        // by the notId extra.
        errorBuilder.setAutoCancel(true);
        errorBuilder.setContentIntent(pendingTryAgainIntent);
        notificationManager.notify(isGallerySaveError ? galleryErrorRequestCode : notificationCounter, errorBuilder.build());
    }

    /**
     * fromDownload adds sound and vibration according to the notificationSound and
     * notificationVibrate preferences, both defaulting to true.
     */
    public void showProgressNotification(boolean fromDownload, int totalCount, boolean startForeground) {
        NotificationCompat.Builder builder = createBaseNotificationBuilder();

        builder.setContentText(totalCount + " " + getResources().getString(R.string.save_media_noti_content_text));

        builder.setContentIntent(createContentPendingIntent());

        if (fromDownload) {
            builder.setSound(this.preferences.getBoolean("notificationSound", true) ? Settings.System.DEFAULT_NOTIFICATION_URI : null);

            if(this.preferences.getBoolean("notificationVibrate", true)) {
                // Pattern {0, 1000} means no delay, then vibrate for one second; {0} means no
                // vibration.
                builder.setVibrate(new long[]{0, 1000});
            } else {
                builder.setVibrate(new long[]{0});
            }
        }

        builder.setTicker(totalCount + " " + getResources().getString(R.string.save_media_noti_content_text));

        // Only run in the foreground if always-on is enabled or the main activity is running
        if (!this.preferences.getBoolean("runAlways", true) && !this.preferences.getBoolean(AppConstants.mainActivityRunningKey, false)) {
            // Plain notify reuses id 101, so it still replaces the default notification, but it
            // does not put the service in the foreground.
            notificationManager.notify(101, builder.build());
        } else {
            startForeground(101, builder.build());
        }
    }

    public void markDownloadStarted() {
        downloadInProgress = true;
    }

    public void startDataSaving() {
        this.showDefaultNotification();
        DataOperationService.startUpdateAllDataToChecked(this);
    }

    /**
     * Always puts the service in the foreground under id 101, which is what the boot receiver's
     * startForegroundService call requires. On O and later it then rewrites the main channel's
     * sound and vibration from the current preferences.
     */
    public void showDefaultNotification() {
        Log.d(TAG, "showDefaultNotification: ");
        NotificationCompat.Builder builder = createBaseNotificationBuilder();
        builder.setSound((Uri)null);

        builder.setContentText("Press \"Copy Share Url\" in Instagram's Post Options");

        // Pending Intent
        builder.setContentIntent(this.createContentPendingIntent());

        builder.build();

        startForeground(101, builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notiChannel = notificationManager.getNotificationChannel("main_service_notification");
            if (this.preferences.getBoolean("notificationSound", true)) {
                notiChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            } else {
                notiChannel.setSound(null, null);
            }

            if(this.preferences.getBoolean("notificationVibrate", true)) {
                notiChannel.setVibrationPattern(new long[]{0, 1000});
            } else {
                notiChannel.setVibrationPattern(new long[]{0});
            }

            notificationManager.createNotificationChannel(notiChannel);
        }
    }

    public void clearDownloadCallback() {
        downloadCallback = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Must be loaded before showDefaultNotification below, which reads these preferences.
        preferences = getSharedPreferences("Options", MODE_PRIVATE);

        clipboardManager = (ClipboardManager) getSystemService (this.CLIPBOARD_SERVICE);
        // From here until onDestroy, every clipboard change is checked for a download URL.
        clipboardManager.addPrimaryClipChangedListener(clipChangeListener);

        //Initiate broadcaster receiver
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Only broadcasts sent in-process through LocalBroadcastManager with this action reach
        // downloadReceiver.
        IntentFilter filter = new IntentFilter("instasaver.privatia.instadownloader.service.downloadstuff");
        broadcastManager.registerReceiver(downloadReceiver, filter);

        // Must be set before createNotificationChannels and showDefaultNotification, which both
        // use this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }

        showDefaultNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.clipChangeListener) {
            clipboardManager.removePrimaryClipChangedListener(this.clipChangeListener);
        }
        broadcastManager.unregisterReceiver(downloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // A START_STICKY restart can deliver a null intent, hence the check; intents with any
        // other action do nothing beyond keeping the service running.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "try_again":
                    if (intent.getStringExtra("url") != null && ! intent.getStringExtra("url").equals("")) {
                        // The notification id comes from the retry intent; 210000 is only the
                        // fallback when the extra is absent.
                        cancelNotification(intent.getIntExtra("notId", 210000));
                        startDownload(intent.getStringExtra("url"));
                    }
                    break;

                case "download_intent":
                    if (!AppUtils.isEmpty(intent.getStringExtra("url"))) {
                        startDownload(intent.getStringExtra("url"));
                    }
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Returned from onBind so bound clients can call the service's public methods directly.
     */
    public class ServiceBinder extends Binder {

        public StickeyDownloadService getService() {
            return StickeyDownloadService.this;
        }
    }

    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            String clipboardText = AppUtils.getClipboardText(StickeyDownloadService.this);
            Log.d(TAG, "onPrimaryClipChanged: url");
            // Only text starting with one of the three listed prefixes starts a download; for
            // example, a copied plain sentence or a link to another site is ignored.
            if (!AppUtils.isEmpty(clipboardText) && (clipboardText.startsWith("https://www.instagram") || clipboardText.startsWith("http://www.instagram") || clipboardText.startsWith("https://ig.me"))) {
                // Download
                startDownload(clipboardText);
            }
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("instasaver.privatia.instadownloader.service.downloadstuff")) {
                Bundle bundle = intent.getExtras();
                // Broadcasts without extras are ignored.
                if (null == bundle) {
                    return;
                }

                switch (bundle.getString("download_action")) {

                    case "download_task_done" :
                        // Clears the first-download flag once; later broadcasts find it false and
                        // skip the write.
                        if (StickeyDownloadService.this.preferences.getBoolean(AppConstants.firstDownloadKey, true)) {
                            StickeyDownloadService.this.preferences.edit().putBoolean(AppConstants.firstDownloadKey, false).apply();
                        }

                        // With runAlways off and no download marked in progress, the service
                        // finishes and stops. Otherwise it refreshes the notification with
                        // fromDownload true, so the preference-based sound and vibration apply.
                        if (!downloadInProgress && !StickeyDownloadService.this.preferences.getBoolean("runAlways", true)) {
                            onDownloadsFinished();
                            stopForeground(true);
                            stopSelf();
                        } else {
                            showDownloadNotification(true, true);
                        }
                        break;

                    case "error":
                        String urlWithError = bundle.getString("error_url");
                        // Missing extras fall back to a default message text and to false for both
                        // error kinds, which gives the generic error notification.
                        String errorMessage = bundle.getString("download_error_message_text", "Downloading Error..! Please try again.");
                        boolean isPrivateProfile = bundle.getBoolean("is_private_profile_error", false);
                        boolean isGallerySaveError = bundle.getBoolean("is_gallery_save_error", false);
                        Log.d(TAG, "onReceive: error message " + errorMessage);
                        showErrorNotification(urlWithError, errorMessage, isPrivateProfile, isGallerySaveError);
                        break;

                    case "download_complete":
                        // getSerializable returns null for an absent key, so either object may
                        // reach the callback as null.
                        InstaObject downloadObject = (InstaObject)bundle.getSerializable("downloadObject");
                        ProfileObject profileDownloadObject = (ProfileObject)bundle.getSerializable("downloadProfileObject");
                        // fromDownload is false here, so this update plays no sound and does not
                        // vibrate.
                        showDownloadNotification(false, true);
                        if (null != downloadCallback) {
                            downloadCallback.onDownloadComplete(downloadObject, profileDownloadObject);
                        }
                        break;

                }

            }
        }
    };

}
