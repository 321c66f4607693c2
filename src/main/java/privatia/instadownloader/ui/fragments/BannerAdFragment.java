package privatia.instadownloader.ui.fragments;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base for pushed screens that show a banner in nativeAdContainer. Subclasses set the container
 * from their layout and then call loadBannerAd().
 */
public abstract class BannerAdFragment extends BaseFragment {

    private AdView bannerAdView;

    /**
     * Puts one banner into nativeAdContainer and requests an ad for it. Without a container, an
     * activity or ads (a subscriber's) nothing happens.
     */
    protected void loadBannerAd() {
        if (nativeAdContainer == null || getActivity() == null || !adsShown()) {
            return;
        }
        bannerAdView = new AdView(getActivity());
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(bannerAdView);
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }

    // Called from onResume: the banner resumes.
    @Override
    public void onDataDetached() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }
}
