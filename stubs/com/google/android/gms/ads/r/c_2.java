package com.google.android.gms.ads.r;

/**
 * Stand-in for Google Mobile Ads' initialization.OnInitializationCompleteListener (obfuscated
 * r.c_2; a(status) = onInitializationComplete).
 */
public interface c_2 {
    void a(b_2 initializationStatus);
}
