package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' BaseAdView (obfuscated f_2; a() = destroy, b() = pause,
 * c() = resume). A real, empty view: loadAd shows nothing and tells the listener, on the main
 * thread, that the load failed.
 */
public class f_2 extends FrameLayout {
    private AdListener adListener;

    public f_2(Context context) {
        super(context);
    }

    public f_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Destroy. */
    public void a() {
        adListener = null;
    }

    /** Pause; nothing runs. */
    public void b() {
    }

    /** Resume; nothing runs. */
    public void c() {
    }
}
