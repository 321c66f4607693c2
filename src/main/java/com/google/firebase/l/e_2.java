package com.google.firebase.l;

public final class e_2 {
    /**
     * Returns null instead of throwing when the referenced class is missing at runtime.
     */
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
