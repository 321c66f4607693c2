package com.crashlytics.android.c;

import com.crashlytics.android.answers.Answers;

/**
 * Stand-in for Fabric Answers under its obfuscated name (package answers = c, Answers = b_2):
 * x() = getInstance(), a(m) = logCustom(CustomEvent). Logs to android.util.Log.
 */
public class b_2 extends Answers {
    private static final b_2 instance = new b_2();

    public static b_2 x() {
        return instance;
    }

    public void a(m event) {
        logCustom(event);
    }
}
