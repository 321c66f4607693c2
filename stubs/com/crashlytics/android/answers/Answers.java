package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric Answers: logCustom writes the event to android.util.Log.
 */
public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom: " + event);
    }
}
