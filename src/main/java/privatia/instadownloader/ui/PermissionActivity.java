/*
 * Activity with no layout of its own that asks for AppConstants.requiredPermissions and then
 * closes. Below API 23, or when every permission is already granted, it finishes at once.
 * Otherwise it starts the system request, and the result callback finishes it. When the first two
 * results are granted, the callback also cancels the notification with id
 * StickeyDownloadService.galleryErrorRequestCode.
 */
package privatia.instadownloader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppConstants;
import app.util.AppUtils;

import privatia.instadownloader.services.StickeyDownloadService;

public class PermissionActivity extends AppCompatActivity {

    /**
     * The value 1 matches the case handled in onRequestPermissionsResult.
     */
    private int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean success = AppUtils.hasPermissions(this, AppConstants.requiredPermissions);

            if (!success) {
                requestMissingPermissions();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The notification is cancelled only when results 0 and 1 are both granted. The
                // activity finishes whatever the outcome.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(StickeyDownloadService.galleryErrorRequestCode);
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Once any permission is found ungranted, the whole required array is requested, not just the
     * missing ones. The break prevents a second request. It is reached only from the API 23+
     * branch of onCreate, where requestPermissions exists.
     */
    public void requestMissingPermissions() {
        for (String permission : AppConstants.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(AppConstants.requiredPermissions, requestCode);
                break;
            }
        }
    }
}
