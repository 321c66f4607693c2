package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (names as the app's callers use them: a() = ad
 * closed, d() = ad loaded). The stand-in interstitial loads only after a test's fillForTests(true).
 */
public abstract class AdListener {
    /** Ad closed. */
    public void a() {
    }

    /** Ad loaded. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
