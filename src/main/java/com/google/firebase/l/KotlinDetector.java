package com.google.firebase.l;

public final class KotlinDetector {
    /**
     * Returns null instead of throwing when the referenced class is missing at runtime.
     */
    public static String detectVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
