/*
 * Robolectric tests for StickeyDownloadService, driven through AppHost. The first checks that a
 * boot broadcast starts the service with its foreground notification, and that no start happens
 * once the runAlways preference is false. The second checks that a gallery-save error broadcast
 * posts a notification whose intent opens PermissionActivity, which asks for the required
 * permissions.
 */
package privatia.instadownloader;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppConstants;
import privatia.instadownloader.services.StickeyDownloadService;
import privatia.instadownloader.ui.PermissionActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Test
    public void bootStartsTheForegroundServiceWhileRunAlwaysIsOnAndNotWhenOff() throws Exception {
        Application app = AppHost.app();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        // peek leaves the intent queued, so runStartedServices can still deliver it to
        // onStartCommand.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(StickeyDownloadService.class.getName(), started.getComponent().getClassName());
        AppHost.runStartedServices();
        StickeyDownloadService service = AppHost.service(StickeyDownloadService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Press \"Copy Share Url\" in Instagram's Post Options",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // runAlways off and nothing downloading: the service stops itself, and boot leaves it off
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("runAlways", false).commit();
        // The preference was committed synchronously just above, so this call already sees
        // runAlways as false.
        service.onDownloadsFinished();
        assertTrue(shadowOf(service).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        // runStartedServices drained the first start, so null here means the second boot broadcast
        // started no service.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void gallerySaveErrorNotificationOpensThePermissionScreenThatAsksForStorage() throws Exception {
        // Creates the service first so it is running when the local broadcast below is sent.
        AppHost.service(StickeyDownloadService.class);
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(
                new Intent("instasaver.privatia.instadownloader.service.downloadstuff").putExtra("download_action", "error")
                        .putExtra("is_gallery_save_error", true).putExtra("download_error_message_text", "no permission"));
        AppHost.idle();
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // galleryErrorRequestCode serves as the notification id in this lookup.
        Notification notification = shadowOf(manager).getNotification(StickeyDownloadService.galleryErrorRequestCode);

        // Starts the PendingIntent's saved intent through AppHost, as a tap on the notification
        // would.
        Activity permission = AppHost.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(permission instanceof PermissionActivity);
        // The requested permissions must equal AppConstants.requiredPermissions element by
        // element, in the same order.
        assertArrayEquals(AppConstants.requiredPermissions, shadowOf(permission).getLastRequestedPermission().requestedPermissions);
    }
}
