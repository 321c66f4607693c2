/*
 * Starts the background download service after the device finishes booting, unless the "runAlways"
 * option in the "Options" preferences is false. A missing option counts as true.
 */
package privatia.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class StartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartBroadcastReceiver", "onReceive: ");

        SharedPreferences preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        if ( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() ) && preferences.getBoolean("runAlways", true) )
        {
            //start background download service
            Intent pushIntent = new Intent(context, StickeyDownloadService.class);
            // From Android O, a background start must go through startForegroundService. The
            // service meets that by calling startForeground from onCreate via
            // showDefaultNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, pushIntent);
            } else {
                context.startService(pushIntent);
            }
        }
    }
}
