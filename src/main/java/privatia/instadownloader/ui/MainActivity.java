/*
 * Runs the app's main screen: four tab roots live under a FragNavController that is kept in step
 * with the bottom navigation bar, and item actions from fragments and the download service are
 * routed to whichever fragment is current. onCreate first sends the user to a language, terms or
 * tutorial screen if a preference says that step is pending. Only after that does it build the
 * views, register a local broadcast receiver whose messages tell the current fragment its data is
 * ready, and start and bind the download service. Shared text and deep links that start with one
 * of three accepted URL prefixes are passed to the service as downloads. Subscription state from
 * the billing view models decides whether the banner container and interstitial ads appear.
 * Interstitials are further gated by connectivity, a 9 second warm-up and a 90 second gap between
 * shows.
 */
package privatia.instadownloader.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.p;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavSwitchController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import privatia.instadownloader.R;
import privatia.instadownloader.services.StickeyDownloadService;
import privatia.instadownloader.subscriptions.FirebaseWorker;
import privatia.instadownloader.subscriptions.billing.BillingClientLifecycle;
import privatia.instadownloader.subscriptions.billing.BillingHelper;
import privatia.instadownloader.subscriptions.viewmodel.BillingViewModel;
import privatia.instadownloader.subscriptions.viewmodel.FirebaseUserViewModel;
import privatia.instadownloader.subscriptions.viewmodel.SubscriptionStatusViewModel;
import privatia.instadownloader.ui.fragments.BaseFragment;
import privatia.instadownloader.ui.fragments.DownloadsFragment;
import privatia.instadownloader.ui.fragments.DownloadsSelectionFragment;
import privatia.instadownloader.ui.fragments.GalleryFragment;
import privatia.instadownloader.ui.fragments.GalleryItemsFragment;
import privatia.instadownloader.ui.fragments.LanguageFragment;
import privatia.instadownloader.ui.fragments.OptionsFragment;
import privatia.instadownloader.ui.fragments.PaidVersionSheet;
import privatia.instadownloader.ui.fragments.ProfileMediaFragment;
import privatia.instadownloader.ui.fragments.ProfilesFragment;
import privatia.instadownloader.ui.fragments.UrlHelpDialogFragment;
import privatia.instadownloader.ui.fragments.VideoPlayerFragment;
import privatia.instadownloader.ui.tutorial.TutorialActivity;
import privatia.instadownloader.ui.view.ProgressStrip;

import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;
import app.model.Purchase;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ConnectivityChecker;
import app.util.DownloadListener;
import app.util.LocaleHelper;
import app.util.Refreshable;
import app.util.RatingPrompt;
import app.util.SuggestionPrompt;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the callback target for the download service, the navigation controller and the
 * fragments. Most fragment item callbacks below first call showFullscreenAd() and then pass the
 * action to the current BaseFragment, so they all go through the same ad gates.
 */
public class MainActivity extends AppCompatActivity implements
        StickeyDownloadService.DownloadCallback
        , FragNavController.TransactionListener, FragNavController.RootFragmentListener,
        BaseFragment.BaseFragmentListener,
        DownloadListener,
        Refreshable {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so the value outlives a recreated activity within the same process. Only the
     * download data broadcast sets it, and nothing in this class sets it back to false.
     * onDownloadComplete ignores every completion until it is true.
     */
    private static boolean downloadDataLoaded = false;
    /**
     * Static like downloadDataLoaded. It becomes true on the gallery data broadcast and is read
     * only through isGalleryDataLoaded().
     */
    private static boolean galleryDataLoaded = false;
    private BillingClientLifecycle billingClientLifecycle;
    private AppCompatEditText urlEditText;
    private LinearLayout bottomLayout;
    private LinearLayout checkUrlLayout;
    private MaterialButton downloadButton;
    private ProgressStrip progressStrip;
    private SubscriptionStatusViewModel subscriptionStatusViewModel;
    private FirebaseUserViewModel purchaseViewModel;
    private BillingViewModel subscriptionActionViewModel;
    private PaidVersionSheet removeAdsDialog;
    private LinearLayout adsContainer;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Handler handler;
    private AppBarLayout appBarLayout;
    private FragNavController mNavController;
    private BottomNavigationView bottomNavigationView;
    private StickeyDownloadService downloadService;
    /**
     * Set to true right after bindService returns, before onServiceConnected runs, so a true value
     * does not mean downloadService is usable yet. For that reason every caller checks both
     * serviceBound and downloadService.
     */
    private boolean serviceBound = false;
    /**
     * Counts interstitial load failures in a row. The ad listener reads it to stop retrying and
     * resets it on a successful load.
     */
    private int adFailureCount = 0;
    private boolean profileLoadPending;
    /**
     * Becomes true only when interstitialRunnable fires, 9 seconds after scheduleInterstitialAd
     * first posts it. Until then showFullscreenAd returns early and no interstitial is created.
     */
    private boolean fullScreenAdsReady = false;
    /**
     * Set while interstitialRunnable is waiting in the handler, so repeated scheduleInterstitialAd
     * calls post it only once.
     */
    private boolean interstitialScheduled = false;
    /**
     * Becomes true on the first prepareInterstitial call and is never cleared in this class. Other
     * code reads it through isInterstitialRequested().
     */
    private boolean interstitialRequested = false;
    /**
     * Receives the bound download service. The activity keeps the service instance, marks a
     * download as started, registers itself for download callbacks and starts data saving, in that
     * order.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            StickeyDownloadService.ServiceBinder binder = (StickeyDownloadService.ServiceBinder) service;
            downloadService = binder.getService();
            downloadService.markDownloadStarted();
            downloadService.setDownloadCallback(MainActivity.this);
            downloadService.startDataSaving();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only downloadService is cleared here and serviceBound stays true. The combined
            // checks elsewhere therefore drop download requests until the service reconnects.
            downloadService = null;
        }
    };

    /**
     * Used from onDestroy to cut ad objects loose from the activity. It removes the pending
     * warm-up runnable so loadInterstitialAd cannot run after destroy. It also drops the
     * interstitial listener so that load or close callbacks no longer call back into this
     * activity.
     */
    private void releaseAds() {
        if (bannerAdView != null) {

            // removeAllViews on the parent clears every child of the banner's container, not only
            // the banner.
            ViewGroup parent = (ViewGroup) bannerAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            bannerAdView.removeAllViews();
            bannerAdView.setAdListener(null);
            bannerAdView.destroy();
        }

        if (handler != null) {
            // handler exists only once scheduleInterstitialAd has created it, so the null check
            // covers activities that never scheduled an interstitial.
            handler.removeCallbacks(interstitialRunnable);
        }

        if (interstitialAd != null) {
            interstitialAd.setAdListener((AdListener) null);
            interstitialAd = null;
        }
    }

    /**
     * Maps the four bottom bar items to tab indexes 0 to 3, the same order used by getRootFragment
     * and the switch controller set in onCreate. Each branch tries an interstitial first.
     * allowStateLoss lets the switch go through even after the instance state has been saved.
     * Returning true marks the item as selected, and any other id returns false so the selection
     * does not change.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_downloads: {
                    showFullscreenAd();
                    FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
                    options.allowStateLoss(true);
                    mNavController.switchTab(0, options.build());
                    return true;
                }
                case R.id.navigation_gallery: {
                    showFullscreenAd();
                    FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
                    options.allowStateLoss(true);
                    mNavController.switchTab(1, options.build());
                    return true;
                }
                case R.id.navigation_profiles: {
                    showFullscreenAd();
                    FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
                    options.allowStateLoss(true);
                    mNavController.switchTab(2, options.build());
                    return true;
                }
                case R.id.navigation_options: {
                    showFullscreenAd();
                    FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
                    options.allowStateLoss(true);
                    mNavController.switchTab(3, options.build());
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Receives the local broadcasts registered in registerDataReceiver. Each message is passed on
     * to the current fragment, and only to the fragment type that owns the data, so a Downloads
     * message does nothing while the Gallery tab is showing.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            Bundle extras = intent.getExtras();
            // The current fragment is read once, before any branch runs. A branch that pops the
            // back stack keeps working with this earlier reference.
            BaseFragment baseFragment = (BaseFragment) mNavController.getCurrentFrag();

            switch (intent.getAction()){
                // The running flag is also set in onCreate. The launch count is bumped only there:
                // this broadcast comes on every reload of the Downloads list, not once per launch.
                case "message_load_download_data":
                    AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.mainActivityRunningKey, true).apply();
                    downloadDataLoaded = true;
                    if (mNavController != null) {
                        if (baseFragment != null) {
                            if (baseFragment instanceof DownloadsSelectionFragment) {
                                baseFragment.onDataReady();
                            }

                        }
                    }
                    // The suggestion prompt is tried only when showRatingIfNeeded returns false,
                    // so at most one of the two prompts comes from a single broadcast.
                    if (!RatingPrompt.showRatingIfNeeded(MainActivity.this))
                        SuggestionPrompt.suggestAppIfNeeded(MainActivity.this);
                    break;
                case "message_load_gallery_data":
                    Log.d(LOG_TAG, "onReceive: MESSAGE_ACTION_LOAD_GALLERY_DATA");
                    galleryDataLoaded = true;
                    if (mNavController != null) {
                        if (baseFragment != null) {
                            if (baseFragment instanceof GalleryFragment) {
                                baseFragment.onDataReady();
                            }
                        }
                    }
                    break;
                case "message_load_profile_data":
                    profileLoadPending = true;
                    if (mNavController != null) {
                        if (baseFragment != null) {
                            if (baseFragment instanceof ProfilesFragment) {
                                baseFragment.onDataReady();
                            }
                        }
                    }
                    break;
                case "message_update_all_data_to_checked":
                    break;
                // If extras are present and report failure, the error string is shown and nothing
                // else happens. If the extras are missing, the switch is treated as a success. On
                // success an open ProfileMediaFragment is popped first, then the fragment captured
                // above is told its data is ready.
                case "message_switch_download_data_to_sdcard":
                    if (extras != null) {
                        if (!extras.getBoolean("isaction_success")) {
                            AppUtils.showShortToast(extras.getString("error_string"));
                            return;
                        }
                    }
                    if (baseFragment instanceof ProfileMediaFragment) {
                        onBackPressed();
                    }
                    if (baseFragment != null) {
                        baseFragment.onDataReady();
                    }
                    break;
                // Unlike the SD card switch, a delete broadcast without extras is ignored
                // completely, and a reported failure only shows the error string.
                case "message_delete_data":
                    if (extras == null) {
                        return;
                    }
                    if (!extras.getBoolean("isaction_success")) {
                        AppUtils.showShortToast(extras.getString("error_string"));
                        return;
                    }
                    if (baseFragment instanceof ProfileMediaFragment) {
                        onBackPressed();
                    }
                    if (baseFragment != null) {
                        baseFragment.onDataReady();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the trimmed field text only when it starts with one of three accepted prefixes, and
     * an empty string otherwise. The check is case-sensitive and comes after trimming, so leading
     * spaces are allowed but an upper-case scheme is rejected. startDownloadService and
     * queueDownload repeat the same prefix test.
     */
    private String getInstagramUrlInput() {
        if (AppUtils.isEmpty(urlEditText.getText())) return "";
        String url = urlEditText.getText().toString().trim();
        if (!AppUtils.isEmpty(url) && (url.startsWith("https://www.instagram") || url.startsWith("http://www.instagram") || url.startsWith("https://ig.me")))
            return url;
        return "";
    }

    /**
     * Called when the subscription list shows no active subscription. The current fragment gets
     * onDataDetached before the delayed interstitial warm-up is scheduled. Nothing happens if the
     * activity is finishing.
     */
    private void prepareInterstitial() {
        if (isFinishing()) return;
        interstitialRequested = true;
        BaseFragment baseFragment = (BaseFragment) mNavController.getCurrentFrag();
        if (baseFragment != null) {
            baseFragment.onDataDetached();
        }
        scheduleInterstitialAd();
    }

    /**
     * Runs in onCreate before setContentView. This works because LiveData delivers values only
     * once the activity has at least started, and by then adsContainer and mNavController, which
     * the observers use, have been assigned.
     */
    private void observeViewModels() {

        // The view models are AndroidViewModels: with lifecycle 2.2.0 and activity 1.0.0 the
        // default factory would need a no-arg constructor, so the Application factory is passed.
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        subscriptionStatusViewModel = ViewModelProviders.of(this, factory).get(SubscriptionStatusViewModel.class);
        purchaseViewModel = ViewModelProviders.of(this, factory).get(FirebaseUserViewModel.class);
        subscriptionActionViewModel = ViewModelProviders.of(this, factory).get(BillingViewModel.class);
        billingClientLifecycle = AppMain.getInstance().getBillingLifecycle();

        // Adding the billing client as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);

        // Whenever the user value changes, the purchases currently held by the billing client are
        // registered again. This is how purchases reach the backend after the signIn() call made
        // by the purchases observer below.
        purchaseViewModel.getFirebaseUser().observe(MainActivity.this, new Observer<p>() {
            @Override
            public void onChanged(p firebaseUser) {
                List<com.android.billingclient.api.g_2> purchases = billingClientLifecycle.getPurchases().getValue();
                if (purchases != null && purchases.size() > 0) {

                    registerPurchases(purchases);
                }
            }

        });

        // A user change forces the subscription status to reload.
        purchaseViewModel.getUserChangedEvent().observe(MainActivity.this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                subscriptionStatusViewModel.manualRefresh();
            }
        });

        // A buy event starts the billing flow with this activity as host. Null values are skipped.
        subscriptionActionViewModel.getBuyEvent().observe(this, new Observer<com.android.billingclient.api.e_2>() {
            @Override
            public void onChanged(com.android.billingclient.api.e_2 oldSkuDetails) {
                if (oldSkuDetails == null) {
                    return;
                }
                billingClientLifecycle.launchBillingFlow(MainActivity.this, oldSkuDetails);
            }
        });

        subscriptionActionViewModel.getOpenPlayStoreSubscriptionsEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String iapSku) {
                Log.i(LOG_TAG, "Viewing subscriptions on the Google Play Store");

                String url;
                if (iapSku == null) {
                    url = "https://play.google.com/store/account/subscriptions";
                } else {
                    // Open the subscriptions page for the sku within this package.
                    url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            iapSku, getPackageName());
                }
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse(url));
                startActivity(playStoreIntent);
            }
        });

        subscriptionStatusViewModel.getLoading().observe(MainActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {

            }
        });

        subscriptionStatusViewModel.getBasicSubscribed().observe(MainActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean basicSubscribed) {

            }
        });

        // Decides ad visibility from the subscription list. isSubscribed is overwritten on each
        // pass and the loop breaks on the first true value, so the result is true if any purchase
        // counts. For example, with purchases A (not subscribed), B (subscribed) and C, the loop
        // stops at B and C is never checked. updateStatus runs for each yearly remove-ads purchase
        // seen before the break.
        subscriptionStatusViewModel.getSubscriptions().observe(MainActivity.this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                boolean isSubscribed = false;
                if (purchases != null) {
                    Log.d(LOG_TAG, "SubscriptionStatusViewModel Subscriptions onChanged: Subscriptions size " + purchases.size());
                    for (Purchase purchase : purchases) {
                        Log.d(LOG_TAG, "onChanged: Status = " + purchase.toString());
                    }
                    for (Purchase purchase : purchases) {

                        isSubscribed = subscriptionStatusViewModel.isSubscribed(purchase);
                        if (BillingHelper.isRemoveAdsYearly(purchase)) {
                            subscriptionStatusViewModel.updateStatus();
                        }
                        if (isSubscribed) break;
                    }
                    // Without any active subscription, the directGallery preference is forced off.
                    // A null list skips this reset but still leads to ads below.
                    if (!isSubscribed) {
                        AppMain.getInstance().getPreferences().edit().putBoolean("directGallery", false).apply();
                    }
                }

                // Subscribers get the banner container hidden. Everyone else gets it shown and
                // starts the interstitial warm-up through prepareInterstitial.
                if (isSubscribed) {
                    adsContainer.setVisibility(View.GONE);
                } else {
                    adsContainer.setVisibility(View.VISIBLE);
                    MainActivity.this.prepareInterstitial();
                }
            }
        });

        // An empty or null purchase list cancels the periodic work tagged "update_data_work",
        // which registerPurchases schedules, and clears the billing controller's local data. With
        // purchases present and a signed-in user they are registered at once. Otherwise signIn is
        // called, and the user observer above registers them when the user value changes.
        billingClientLifecycle.getPurchases().observe(this, new Observer<List<com.android.billingclient.api.g_2>>() {
            @Override
            public void onChanged(List<com.android.billingclient.api.g_2> purchases) {
                if (purchases == null || purchases.size() == 0) {
                    WorkManager.getInstance(MainActivity.this).cancelAllWorkByTag("update_data_work");
                    AppMain.getInstance().getBillingController().clearLocalData();
                } else {
                    if (purchaseViewModel.isSignedIn()) {
                        registerPurchases(purchases);
                    } else {
                        purchaseViewModel.signIn();
                    }
                }
            }
        });

        billingClientLifecycle.getSkuDetails().observe(this, new Observer<List<com.android.billingclient.api.i_2>>() {
            @Override
            public void onChanged(List<com.android.billingclient.api.i_2> skuDetailsList) {

            }
        });
    }

    /**
     * The receiver is registered before the download service is started, so a broadcast sent once
     * the service runs already has a receiver in place.
     */
    private void registerDataReceiver() {
        Log.d(LOG_TAG, "initDataStuff: ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_load_download_data");
        intentFilter.addAction("message_load_gallery_data");
        intentFilter.addAction("message_load_profile_data");
        intentFilter.addAction("message_update_all_data_to_checked");
        intentFilter.addAction("message_switch_download_data_to_sdcard");
        intentFilter.addAction("message_delete_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, intentFilter);
        startDownloadService();
    }

    /**
     * Creates a new InterstitialAd on every call and starts loading it before the listener is
     * attached. Its callbacks keep one ad loading at a time.
     */
    private void loadInterstitialAd() {
        Log.d(LOG_TAG, "initFullScreenInterstitialAd: ");
        if (isFinishing()) return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen));
        requestInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // After an interstitial is closed, the next one is requested so it is ready for
                // the next showFullscreenAd call.
                requestInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Failures are counted after the check, so loads are retried while the count is 0
                // through 9. That allows ten retries in a row before giving up, until the count is
                // reset to 0 in onAdLoaded().
                if (adFailureCount < 10) {
                    requestInterstitialAd();
                }

                adFailureCount += 1;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load resets the failure count, so a later run of failures again
                // gets its full set of retries.
                adFailureCount = 0;
            }
        });
    }

    /**
     * Finds the toolbar's title TextView by comparing each child's text with the toolbar title,
     * then restyles it with the custom font, colour and size. It stops at the first match. If no
     * child matches the title, nothing is changed.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Typeface algerTypeface = ResourcesCompat.getFont(this, R.font.alger);
                // The font is fetched only for TextView children, and it is applied only when this
                // child's text equals the current toolbar title.
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTypeface(algerTypeface);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.primaryText));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font_size));
                    break;
                }
            }
        }
    }

    /**
     * Expects interstitialAd to be set already. All callers either create it first or check it for
     * null. The request is skipped when offline or while a load is in progress, so one ad never
     * has two loads at once.
     */
    private void requestInterstitialAd() {
        if (!ConnectivityChecker.getInstance().isOnline()) return;
        if (interstitialAd.isLoading()) return;
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("517DC524F9FACF9BA4164204FCA2C63A");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads a URL from the intent that launched the activity. With ACTION_SEND and a text/plain
     * type the URL comes from EXTRA_TEXT. ACTION_SEND with another non-null type yields no URL.
     * Every other case, including ACTION_SEND with a null type, uses the intent's data URI. The
     * service is then always started and bound, with or without a URL.
     */
    private void startDownloadService() {
        Log.d(LOG_TAG, "startDownloadService: ");
        String url = "";
        if (getIntent() != null) {
            Log.d(LOG_TAG, "startDownloadService: getIntent() != null && getIntent().getData() != null");
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();

            Log.d(LOG_TAG, "startDownloadService: appLinkAction " + appLinkAction);

            String type = appLinkIntent.getType();
            Log.d(LOG_TAG, "startDownloadService: type  " + type);

            if (Intent.ACTION_SEND.equals(appLinkAction) && type != null) {
                if ("text/plain".equals(type)) {
                    try {
                        url = appLinkIntent.getStringExtra(Intent.EXTRA_TEXT);
                        Log.d(LOG_TAG, "startDownloadService: url " + url);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "startDownloadService: Exception " + e);
                    }
                }
            } else {
                try {
                    Uri appLinkData = appLinkIntent.getData();
                    Log.d(LOG_TAG, "startDownloadService: mediaUri " + appLinkData);
                    if (appLinkData != null) {
                        url = appLinkData.toString();
                    }
                    Log.d(LOG_TAG, "startDownloadService: Deep Link " + appLinkAction + " " + url);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "startDownloadService: Exception " + e);
                }
            }


        } else {
            Log.d(LOG_TAG, "startDownloadService: if (getIntent() != null && getIntent().getData() != null)");
            Log.d(LOG_TAG, "startDownloadService: getIntent() = " + getIntent());
            Log.d(LOG_TAG, "startDownloadService: getIntent().getData() = " + getIntent().getData());
        }

        Intent serviceIntent = new Intent(MainActivity.this, StickeyDownloadService.class);
        // Only a URL with one of the accepted prefixes turns the start into a download request,
        // using the "download_intent" action and a "url" extra. Anything else starts the service
        // with a plain intent.
        if (!AppUtils.isEmpty(url) && (url.startsWith("https://www.instagram") || url.startsWith("http://www.instagram") || url.startsWith("https://ig.me"))) {
            serviceIntent.setAction("download_intent");
            serviceIntent.putExtra("url", url);
        }
        // From API 26 the service is started through startForegroundService, and the platform then
        // expects it to call startForeground shortly after. Older versions use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // BIND_AUTO_CREATE keeps the service alive while this binding exists. The binding is
        // released in onDestroy through unbindService.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Every call replaces the periodic update work, so its 3 day period starts again. Then each
     * purchase is passed to the subscription view model, one registerSubscription call per
     * purchase, in list order.
     */
    private void registerPurchases(List<com.android.billingclient.api.g_2> purchases) {
        scheduleDataUpdateWork();

        for (com.android.billingclient.api.g_2 purchase : purchases) {
            final String sku = purchase.d();
            final String token = purchase.b();
            Log.d(LOG_TAG, "Register purchase with sku: " + sku);

            subscriptionStatusViewModel.registerSubscription(sku, token);
        }
    }

    /**
     * Pushes the fragment onto the current tab's stack. The request is dropped if the navigation
     * controller has not been built yet.
     */
    @Override
    public void switchFragment(Fragment baseFrag) {
        if (mNavController != null) {
            FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
            options.allowStateLoss(true);
            mNavController.pushFragment(baseFrag, options.build());
        }
    }

    /**
     * The up arrow shows whenever the newly selected tab has fragments stacked above its root.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int position) {
        if (getSupportActionBar() != null && mNavController != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(!mNavController.isRootFragment());
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType state) {
        if (getSupportActionBar() != null && mNavController != null) {
            // The toolbar's navigation click opens the drawer when mNavController.isRootFragment() is
            // true and goes back otherwise. The drawer toggle indicator is switched to match.
            if (mNavController.isRootFragment()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.syncState();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                });
            } else {
                drawerToggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }


        // The video player fragment shows without an action bar. Every other fragment brings it
        // back.
        if (fragment instanceof VideoPlayerFragment) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
        }

        // The four tab root fragments always show the app name as the title.
        if (fragment instanceof DownloadsSelectionFragment || fragment instanceof GalleryFragment
                || fragment instanceof ProfilesFragment || fragment instanceof OptionsFragment) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }

    /**
     * Drops the URL silently when it lacks an accepted prefix, when the service is not bound, or
     * when the service has not connected yet.
     */
    private void queueDownload(String url) {
        if (!AppUtils.isEmpty(url) && (url.startsWith("https://www.instagram") || url.startsWith("http://www.instagram") || url.startsWith("https://ig.me"))) {
            if (serviceBound && downloadService != null)
                downloadService.startDownload(url);
        }
    }

    /**
     * Hands the delete request to the current fragment, which gets the object through
     * confirmDelete.
     */
    @Override
    public void onDelete(InstaObject object) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).confirmDelete(object);

    }

    @Override
    public void onDownloadComplete(InstaObject object, ProfileObject profileObject) {
        // Completions are ignored while finishing and until the downloads list has loaded at least
        // once in this process, because downloadDataLoaded is static.
        if (isFinishing()) return;
        if (!downloadDataLoaded) return;
        if (mNavController != null && mNavController.getCurrentFrag() != null && mNavController.getCurrentFrag() instanceof BaseFragment) {
            Log.d("UpdateCallback",
                    "update: if (mNavController != null && mNavController.getCurrentFrag() != null && mNavController.getCurrentFrag() instanceof BaseFragment) {");
            BaseFragment baseFragment = (BaseFragment) mNavController.getCurrentFrag();
            String message;
            // A visible object completed while a downloads fragment is showing goes straight to
            // onPermissionResult(0), the same call the gallery case uses below.
            if (object.isInsideInternalStorage() && (baseFragment instanceof DownloadsSelectionFragment || baseFragment instanceof DownloadsFragment)) {
                message = "update: Download Fragment";
            } else {
                // Because && binds tighter than ||, this reads as "in the Downloads list (visible),
                // or not a gallery fragment". Only a gallery object on GalleryFragment or
                // GalleryItemsFragment falls through to onPermissionResult(0) (new item at 0). A
                // visible object reaches here only when the fragment is not a downloads fragment,
                // and that fragment gets a full onDataReady.
                if (object.isInsideInternalStorage() || !(baseFragment instanceof GalleryFragment) && !(baseFragment instanceof GalleryItemsFragment)) {
                    Log.d("UpdateCallback", "update: No Download Fragment - NoGallery  Fragment");
                    baseFragment.onDataReady();
                    return;
                }
                message = "update: Gallery  Fragment";
            }
            Log.d("UpdateCallback", message);
            baseFragment.onPermissionResult(0);
        }
    }

    /**
     * Handles intents delivered to the running activity through onNewIntent. Data saving is
     * restarted first, even when the intent is null. Unlike startDownloadService, this method does
     * not start the service, so a URL that arrives before the service has connected is dropped by
     * queueDownload. Exceptions in either branch are swallowed.
     */
    private void handleIntent(Intent intent) {
        if (serviceBound && downloadService != null)
            downloadService.startDataSaving();
        if (intent == null) return;
        String intentAction = intent.getAction();

        intentAction = intent.getAction();
        String type = intent.getType();
        Uri data = intent.getData();

        // ACTION_SEND with a type other than text/plain does nothing. ACTION_SEND with a null type
        // falls to the data URI branch.
        if (Intent.ACTION_SEND.equals(intentAction) && type != null) {
            try {
                if ("text/plain".equals(type)) {
                    queueDownload(intent.getStringExtra(Intent.EXTRA_TEXT));
                }
            } catch (Exception ignored) {

            }
        } else {

            try {
                Log.d(LOG_TAG, "onNewIntent Deep Link " + intentAction + " " + data);
                if (data == null) return;
                queueDownload(data.toString());
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Expands the app bar without animation, because the second argument is false.
     */
    public void expandAppBar() {
        appBarLayout.setExpanded(true, false);
    }

    @Override
    public void onOpenProfile(ProfileObject profileObject) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).openProfile(profileObject);

    }

    @Override
    public void onCopyText(String message) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).copyCaption(message);

    }

    public void scheduleDataUpdateWork() {

        // Specify the task must have a network connection to run
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        // Configure the work request
        PeriodicWorkRequest.Builder requestBuilder =
                new PeriodicWorkRequest.Builder(FirebaseWorker.class, 3, TimeUnit.DAYS);
        // The tag lets the purchases observer cancel this work with cancelAllWorkByTag when no
        // purchases remain. The unique name "updateData" together with REPLACE keeps at most one
        // such periodic request queued.
        requestBuilder.addTag("update_data_work");
        requestBuilder.setConstraints(constraints);
        PeriodicWorkRequest updateInterval = requestBuilder.build();

        // Finally, do the work
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("updateData",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        updateInterval);
    }

    /**
     * On Android Q and above the bottom layout that holds the URL field is toggled. Below Q only
     * the navigation bar is toggled. The null checks cover views that were never looked up on that
     * OS level.
     */
    public void showBottomBar() {
        if (AppUtils.isQOrAbove()) {
            if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (bottomNavigationView != null)
                bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomBar() {
        if (AppUtils.isQOrAbove()) {
            if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        } else {
            if (bottomNavigationView != null)
                bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * checkUrlLayout is looked up only on Q and above, so on older versions this call and
     * hideCheckUrlLayout do nothing.
     */
    public void showCheckUrlLayout() {
        if (checkUrlLayout != null) checkUrlLayout.setVisibility(View.VISIBLE);
    }

    public void hideCheckUrlLayout() {
        if (checkUrlLayout != null) checkUrlLayout.setVisibility(View.GONE);
    }

    /**
     * Goes through its gates in order and shows an interstitial only if every one passes. The
     * gates are: the view models exist, the basic subscription flag is not true, no listed
     * purchase counts as subscribed, the device is online, and the warm-up has finished. After
     * that the ad is created or requested if needed, and finally the 90 second gap is checked.
     */
    public void showFullscreenAd() {
        if (subscriptionStatusViewModel == null) return;
        if (subscriptionStatusViewModel.getBasicSubscribed().getValue() != null && subscriptionStatusViewModel.getBasicSubscribed().getValue()) {
            return;
        }
        boolean isSubscribed = false;

        if (subscriptionStatusViewModel.getSubscriptions().getValue() != null) {
            for (Purchase purchase : subscriptionStatusViewModel.getSubscriptions().getValue()) {
                isSubscribed = subscriptionStatusViewModel.isSubscribed(purchase);
                if (isSubscribed) break;
            }
        }

        if (isSubscribed) return;

        if (!ConnectivityChecker.getInstance().isOnline()) return;


        if (!fullScreenAdsReady) {
            Log.d(LOG_TAG, "showFullscreenAd: isFullScreenAdsReadyToLoad " + fullScreenAdsReady);
            return;
        }
        if (interstitialAd == null) {
            loadInterstitialAd();
            // After loadInterstitialAd, the ad can still be null only if the activity is
            // finishing, because that method returns early in that case.
            if (interstitialAd == null) return;
        }
        // An ad that is neither loaded nor loading gets a fresh request. It cannot be shown in
        // this call, so the check below fails until a later call.
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            Log.d(LOG_TAG, "showFullscreenAd: !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()");
            requestInterstitialAd();
        }
        // At most one interstitial every 90000 ms, which is 90 seconds, measured against a
        // timestamp kept in preferences so the gap holds across restarts. With a last show at t, a
        // call at t + 60 s does nothing and a call at t + 95 s shows the ad and moves the stamp.
        // The default of 0 lets the very first call pass. An ad not yet loaded leaves the stamp.
        if (interstitialAd.isLoaded() && (System.currentTimeMillis() - AppMain.getInstance().getPreferences().getLong("last_full_screen", 0)) >= 90000d) {
            Log.d(LOG_TAG, "showFullscreenAd: time condotion= " + (System.currentTimeMillis() - AppMain.getInstance().getPreferences().getLong("last_full_screen", 0)) + ">=" + 90000d);
            interstitialAd.show();
            AppMain.getInstance().getPreferences().edit().putLong("last_full_screen", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Starts the 9000 ms (9 second) warm-up once. For example, calls at 0 s and 2 s post a single
     * runnable that fires at 9 s. From then on fullScreenAdsReady is true, so any later call does
     * nothing for this activity instance.
     */
    public void scheduleInterstitialAd() {
        Log.d(LOG_TAG, "initInterstitial: ");

        if (!fullScreenAdsReady && !interstitialScheduled) {
            interstitialScheduled = true;
            // The Handler is created on the thread that calls this method. releaseAds uses the
            // same handler to remove the pending runnable.
            handler = new Handler();
            handler.postDelayed(interstitialRunnable, 9000);
        }
    }

    /**
     * When the warm-up ends, it clears the scheduled flag, marks ads as ready and creates and
     * loads the first interstitial.
     */
    private Runnable interstitialRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG, "run: ");
            interstitialScheduled = false;
            fullScreenAdsReady = true;
            loadInterstitialAd();
        }
    };

    public boolean isGalleryDataLoaded() {
        return galleryDataLoaded;
    }

    /**
     * The caption is copied before the media is shared, so it is on the clipboard when the share
     * target opens.
     */
    @Override
    public void onShare(String message, Media media) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null) {
            BaseFragment baseFragment = (BaseFragment) mNavController.getCurrentFrag();
            baseFragment.copyCaption(message);
            baseFragment.shareToOthers(media);
        }
    }

    /**
     * Wraps the base context with the saved locale before anything else is set up, so resources
     * loaded afterwards use the language the user chose.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.getPersistedContext(newBase));
    }

    /**
     * Positions 0 to 3 must match the indexes used in navigationListener and the count returned by
     * getNumberOfRootFragments(). Any other position yields null.
     */
    @Override
    public Fragment getRootFragment(int pos) {
        switch (pos) {
            case 0:
                return new DownloadsSelectionFragment();
            case 1:
                return new GalleryFragment();
            case 2:
                return new ProfilesFragment();
            case 3:
                return new OptionsFragment();
            default:
                return null;
        }
    }

    @Override
    public void onOpenPost(InstaObject object) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).openPost(object);

    }

    /**
     * Same order as onShare: copy the caption, then hand the media to shareToInstagram.
     */
    @Override
    public void onRepost(String message, Media media) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null) {
            BaseFragment baseFragment = (BaseFragment) mNavController.getCurrentFrag();
            baseFragment.copyCaption(message);
            baseFragment.shareToInstagram(media);
        }
    }

    /**
     * Hands the object to the current fragment's selectItem after the ad gate.
     */
    @Override
    public void onSelect(InstaObject object) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).selectItem(object);

    }

    @Override
    public void onMoveToGallery(InstaObject object) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).moveToGallery(object);

    }

    public boolean isDownloadDataLoaded() {
        return downloadDataLoaded;
    }

    /**
     * Plays the saved path of the first media item, so the object must have at least one media
     * entry.
     */
    @Override
    public void onPlayVideo(InstaObject object) {
        showFullscreenAd();
        if (mNavController != null && mNavController.getCurrentFrag() != null)
            ((BaseFragment) mNavController.getCurrentFrag()).playVideo(object.getMediaList().get(0).getMediaSavedPath());

    }

    /**
     * Lets fragments request an interstitial through the same gates as every other action.
     */
    @Override
    public void requestFullscreenAd() {
        showFullscreenAd();
    }

    /**
     * A new sheet is created only when there is none yet, when its dialog is missing or hidden, or
     * when it is being removed. This keeps two sheets from stacking when the method is called
     * twice.
     */
    @Override
    public void showRemoveAdsDialog() {
        if (removeAdsDialog == null || removeAdsDialog.getDialog() == null ||
                !removeAdsDialog.getDialog().isShowing() || removeAdsDialog.isRemoving()) {
            removeAdsDialog = PaidVersionSheet.newInstance();
            removeAdsDialog.show(getSupportFragmentManager(), removeAdsDialog.getTag());
        }
    }

    /**
     * Opens the language screen on top of the current tab and hides the bottom bar. The drawer's
     * language item calls it. If no fragment is current yet, nothing happens.
     */
    @Override
    public void refresh() {
        if (mNavController != null && mNavController.getCurrentFrag() != null) {
            FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
            options.allowStateLoss(true);
            mNavController.pushFragment(new LanguageFragment(), options.build());
            hideBottomBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Next it is handed to mNavController when isRootFragment() is false.
        // Only then does default handling run.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (mNavController != null && !mNavController.isRootFragment()) {
            FragNavTransactionOptions.Builder options = FragNavTransactionOptions.Companion.newBuilder();
            options.allowStateLoss(true);
            // Pops with allowStateLoss, so the dataReceiver branches can call onBackPressed even
            // after the state has been saved.
            mNavController.popFragment(options.build());
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public int getNumberOfRootFragments() {
            // One root per case in getRootFragment(int).
            return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = null;
        // Setup screens are checked in order: language selection, then terms approval, then the
        // tutorial while "firstOpen" is still true. The first pending one is launched.
        if (!AppMain.getInstance().getPreferences().getBoolean(AppConstants.languageSelectedKey, false)) {
            intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
        } else if (!AppMain.getInstance().getPreferences().getBoolean(AppConstants.policyApprovedKey, false)) {
            intent = new Intent(MainActivity.this, TermsConditionActivity.class);

        } else if (AppMain.getInstance().getPreferences().getBoolean("firstOpen", true)) {
            intent = new Intent(MainActivity.this, TutorialActivity.class);
        }
        // Redirecting finishes this activity before any view, receiver or service is set up.
        // onDestroy still runs, and its null and serviceBound checks cover the fields that were
        // never assigned.
        if (intent != null) {
            startActivity(intent);
            finish();
            return;
        }

        observeViewModels();

        // On Q and above the keyboard starts hidden, because the URL field is part of the layout
        // there. Older versions resize the window for the keyboard instead.
        if (AppUtils.isQOrAbove()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK.

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        setupToolbar();

        // The launch count goes up on every onCreate that gets this far, including recreation
        // after a configuration change. For example, a stored count of 4 becomes 5.
        AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.mainActivityRunningKey, true).apply();
        long launchCount = AppMain.getInstance().getPreferences().getLong("launch_count", 0L);
        launchCount++;
        AppMain.getInstance().getPreferences().edit().putLong("launch_count", launchCount).apply();

        registerDataReceiver();

        drawerLayout = (DrawerLayout)
                findViewById(R.id.drawer_layout);

        // Passing the toolbar makes the toggle draw its indicator in the toolbar. syncState
        // matches the indicator to the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();


        NavigationView navigationView = (NavigationView)
                findViewById(R.id.nav_view);
        // A null tint list shows the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        // Several items log a custom analytics event and then open a store page
                        // through a market URI. The remaining items share the app, change
                        // language, send feedback, show the tutorial, manage subscriptions or
                        // offer ad removal.
                        switch (menuItem.getItemId()) {

                            case R.id.nav_chat_mask:
                                Answers.getInstance().logCustom(new CustomEvent("Chat Mask Clicked"));
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.chatmask"));
                                startActivity(intent);
                                break;

                            case R.id.nav_fb_saver:
                                Answers.getInstance().logCustom(new CustomEvent("FB Downloader Clicked"));
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.fbdownloader"));
                                startActivity(intent);
                                break;

                            case R.id.nav_twitter_downloader_app:
                                Answers.getInstance().logCustom(new CustomEvent("Twitter Downloader Clicked"));
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.twitterdownloader"));
                                startActivity(intent);
                                break;

                            case R.id.nav_art_mania:
                                Answers.getInstance().logCustom(new CustomEvent("ArtMania Clicked"));
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.artmania"));
                                startActivity(intent);
                                break;

                            case R.id.nav_status_saver:
                                Answers.getInstance().logCustom(new CustomEvent("Status Saver Clicked"));
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.statussaver"));
                                startActivity(intent);
                                break;

                            case R.id.nav_share_app:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, MainActivity.this.getResources().getString(R.string.share_app_message));
                                intent.setType("text/plain");
                                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                                break;

                            case R.id.nav_language:
                                refresh();
                                break;

                            case R.id.nav_feedback:
                                //Send Feedback Clicked
                                intent = new Intent(Intent.ACTION_SENDTO);
                                // The mailto data with ACTION_SENDTO limits the chooser to email
                                // apps. resolveActivity checks that one exists before starting,
                                // and a toast is shown when none does.
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "[Insta-Downloader-Android]");
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    AppUtils.showLongToast(MainActivity.this, getString(R.string.no_email_client));
                                }
                                break;

                            case R.id.nav_how_to_use:
                                // Request code 5 is not handled specially, because
                                // onActivityResult only calls super.
                                startActivityForResult(new Intent(MainActivity.this, TutorialActivity.class), 5);
                                break;

                            case R.id.nav_manage_subs:
                                intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                                startActivity(intent);
                                break;

                            case R.id.nav_remove_ads:
                                showRemoveAdsDialog();
                                break;
                        }

                        // Every item closes the drawer and returns true, even an id that no case
                        // matches.
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });

        appBarLayout = findViewById(R.id.mainAppbar);
        adsContainer = findViewById(R.id.linearAdsContainer);
        progressStrip = findViewById(R.id.progressBarStrip);

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);

        mNavController = new FragNavController(getSupportFragmentManager(), R.id.fragmentContainer);
        // The root fragment and transaction listeners are set before initialize, because
        // initialize asks for root fragments and reports transactions.
        mNavController.setRootFragmentListener(this);
        mNavController.setTransactionListener(this);
        // Maps indexes 0 to 3 back to bottom bar items. These must stay in step with
        // navigationListener and with getRootFragment(int).
        mNavController.setNavigationStrategy(new UniqueTabHistoryStrategy(new FragNavSwitchController() {
            @Override
            public void switchTab(int index, FragNavTransactionOptions options) {
                switch (index) {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_downloads);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_gallery);
                        break;
                    case 2:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_profiles);
                        break;
                    case 3:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_options);
                        break;
                    default:
                        break;
                }
            }
        }));
        // Starts on tab 0, or restores the saved stacks from savedInstanceState. On a fresh start,
        // selecting the downloads item runs navigationListener. Its showFullscreenAd call returns
        // early because the warm-up has not finished, and switchTab(0) then runs.
        mNavController.initialize(0, savedInstanceState);
        if (savedInstanceState == null) {
            bottomNavigationView.setSelectedItemId(R.id.navigation_downloads);

        }

        // The drawer opens automatically only once, on the first launch where "isDrawerVisible" is
        // still true. The flag is cleared inside the posted runnable, so the drawer opens after
        // the layout pass.
        final boolean showDrawer = AppMain.getInstance().getPreferences().getBoolean("isDrawerVisible", true);
        if (showDrawer) {
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    AppMain.getInstance().getPreferences().edit().putBoolean("isDrawerVisible", false).apply();
                    if (!isFinishing())
                        drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }


        // The URL input bar exists only on Q and above. On older versions these fields stay null.
        if (AppUtils.isQOrAbove()) {
            bottomLayout = findViewById(R.id.layoutBottom);
            checkUrlLayout = findViewById(R.id.layoutCheckUrl);
            urlEditText = findViewById(R.id.txtUrl);
            downloadButton = findViewById(R.id.btnDownload);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Input that is empty or lacks an accepted prefix goes through the ad gate and
                    // then shows the URL help dialog. Valid input is queued only while the service
                    // is connected.
                    if (AppUtils.isEmpty(getInstagramUrlInput())) {
                        showFullscreenAd();

                        UrlHelpDialogFragment urlHelpDialog = UrlHelpDialogFragment.newInstance();
                        urlHelpDialog.show(MainActivity.this.getSupportFragmentManager(), urlHelpDialog.getTag());
                        return;
                    }

                    if (serviceBound && downloadService != null) {
                        queueDownload(getInstagramUrlInput());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy: ");
        // Runs cleanup in a fixed order: ads, the running flag, the receiver, app-wide data, and
        // finally the service binding. The download callback is cleared before unbinding, so the
        // service no longer calls into this destroyed activity.
        if (progressStrip != null) progressStrip.release();
        releaseAds();
        AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.mainActivityRunningKey, false).apply();
        // Unregisters dataReceiver from the same LocalBroadcastManager instance it was registered with in
        // registerDataReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        AppMain.getInstance().clearAll();
        if (serviceBound) {
            Log.d(LOG_TAG, "onDestroy: isServiceConnected is True");
            if (downloadService != null) {
                // onDownloadsFinished is called on the service only if it connected. Unbinding
                // follows whenever a bind was attempted.
                downloadService.clearDownloadCallback();
                downloadService.onDownloadsFinished();
            }
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }

        try {
            // clearDiskCache() runs on a background thread and clearMemory() on the main thread. Any exception here is
            // ignored so super.onDestroy still runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(MainActivity.this).clearDiskCache();
                }
            }).start();
            Glide.get(this).clearMemory();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed before super.onResume in onResume
        // below. Both calls are skipped while bannerAdView is null.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
            Log.d(LOG_TAG, "onResume: ");
        }
        if (!isFinishing() && AppUtils.isQOrAbove()) {

        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the nav state that mNavController.initialize(0, savedInstanceState) restores in onCreate.
        if (mNavController != null) mNavController.onSaveInstanceState(outState);
    }

    /**
     * @return view model for subscription purchase actions
     */
    public BillingViewModel getSubscriptionActionViewModel() {
        return subscriptionActionViewModel;
    }

    /**
     * @return view model holding the subscription status
     */
    public SubscriptionStatusViewModel getSubscriptionStatusViewModel() {
        return subscriptionStatusViewModel;
    }

    /**
     * True once the first interstitial warm-up request has been made. This class never resets it
     * to false.
     */
    public boolean isInterstitialRequested() {
        return interstitialRequested;
    }
}
