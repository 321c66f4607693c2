package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric: with() only logs which kits the app starts; nothing is sent anywhere. */
public final class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with: " + kit.getIdentifier() + " (logging to android.util.Log only)");
        }
    }
}
