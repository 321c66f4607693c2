package privatia.instadownloader.ui.fragments;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base for tab screens whose layout holds an ad slot (nativeAdContainer). The ad is placed when the
 * screen resumes (or when the activity asks for ads) and stays in the reused view afterwards; none for
 * subscribers.
 */
public abstract class NativeAdFragment extends BaseFragment {

    private AdView nativeAdView;

    @Override
    public void onDataDetached() {
        if (nativeAdContainer == null || getActivity() == null || !adsShown()
                || (nativeAdView != null && nativeAdView.getParent() == nativeAdContainer)) {
            return;
        }
        nativeAdView = new AdView(getActivity());
        nativeAdContainer.addView(nativeAdView);
        nativeAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
    }
}
