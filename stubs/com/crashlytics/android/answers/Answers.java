package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric Answers: logCustom writes the event to android.util.Log. The obfuscated
 * com.crashlytics.android.c.b_2 (x() = getInstance, a(m) = logCustom) is the same object.
 */
public class Answers {
    private static final String TAG = "Answers";

    public static Answers getInstance() {
        return com.crashlytics.android.c.b_2.x();
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom: " + event);
    }
}
