package com.crashlytics.android.c;

import com.crashlytics.android.answers.CustomEvent;

/** Stand-in for Fabric Answers' CustomEvent under its obfuscated name (answers.CustomEvent = c.m). */
public class m extends CustomEvent {
    public m(String eventName) {
        super(eventName);
    }
}
