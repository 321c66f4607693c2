package com.google.android.gms.ads.r;

/**
 * Stand-in for Google Mobile Ads' initialization.InitializationStatus (obfuscated r.b_2). The app
 * reads nothing from it.
 */
public interface b_2 {
}
