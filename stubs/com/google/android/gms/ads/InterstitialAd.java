package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd. loadAd is "loading" until a main thread message
 * tells the listener onAdFailedToLoad(ERROR_CODE_NO_FILL), or, only after a test's own
 * fillForTests(true), that an ad loaded; show() shows nothing, and closes a loaded ad.
 */
public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private static boolean fill;
    private boolean loading;
    private boolean loaded;

    public static void fillForTests(boolean fillAds) {
        fill = fillAds;
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = fill;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.d(TAG, "show: " + (loaded ? "closed at once: " : "no ad loaded for ") + adUnitId);
        if (loaded && adListener != null) {
            loaded = false;
            adListener.onAdClosed();
        }
    }
}
