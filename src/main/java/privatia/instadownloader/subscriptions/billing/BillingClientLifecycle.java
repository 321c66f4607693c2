/*
 * Connects to billing when its observed lifecycle is created, then, on a successful setup, asks
 * for the sku details asynchronously and reads held purchases synchronously. Purchases reach the
 * purchases LiveData along two paths, queryPurchases and the onPurchasesUpdated listener, and both
 * end in processPurchases; BillingController observes that LiveData to store local purchases.
 * Every result is posted, so the callbacks may run on any thread. create() must have run before
 * querySkuDetails or queryPurchases, because both use billingClient without a null check.
 */
package privatia.instadownloader.subscriptions.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client for the whole app. MainActivity adds it as a lifecycle observer:
 * the client connects on ON_CREATE and disconnects on ON_DESTROY. The subscriptions held on the
 * device (getPurchases) and the product details of the remove-ads subscription (getSkuDetails) are
 * published as LiveData.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "BillingLifecycle";

    public static final String REMOVE_ADS_SKU = "remove_ads_yearly";
    /**
     * querySkuDetails sends exactly this list, so a product not listed here never gets details.
     */
    private static final List<String> LIST_OF_SKUS = Collections.singletonList(REMOVE_ADS_SKU);

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BillingClientLifecycle instance;

    private final Application app;
    private BillingClient billingClient;

    /**
     * The purchases held on this device. Empty when billing cannot be reached, because no
     * purchase can be confirmed then.
     */
    private final MutableLiveData<List<g_2>> purchases = new MutableLiveData<>();

    /**
     * Set only by onSkuDetailsResponse and by a failed setup; an error answer posts nothing, so
     * observers keep the previous details, or none before the first answer.
     */
    private final MutableLiveData<List<i_2>> skuDetails = new MutableLiveData<>();

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * The first call's app is kept; later calls get the same instance whatever Application they
     * pass.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(app);
                }
            }
        }
        return instance;
    }

    public LiveData<List<g_2>> getPurchases() {
        return purchases;
    }

    public LiveData<List<i_2>> getSkuDetails() {
        return skuDetails;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // A new client is built on each ON_CREATE and replaces any earlier one. With this object
        // as listener, purchase updates come to onPurchasesUpdated and setup results to
        // onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Only a ready client is ended; a null client, when ON_DESTROY comes without a prior
        // ON_CREATE, is skipped.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // querySkuDetails returns at once and answers later, while queryPurchases reads and
            // posts right here, so purchases can be published before the details.
            querySkuDetails();
            queryPurchases();
        } else {
            // Nothing can be confirmed as bought, nor offered, while billing is unavailable.
            purchases.postValue(new ArrayList<g_2>());
            skuDetails.postValue(new ArrayList<i_2>());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing is posted or retried here, so both LiveData keep their last values after a
        // disconnect.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Asks for the product details of the subscriptions sold in the app. The answer arrives in
     * onSkuDetailsResponse.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        billingClient.querySkuDetailsAsync(BillingClient.SkuType.SUBS, LIST_OF_SKUS, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<i_2> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK answer with a null list is published as empty, so observers still receive a
            // value.
            if (skuDetailsList == null) {
                Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                skuDetails.postValue(new ArrayList<i_2>());
            } else {
                Log.d(TAG, "onSkuDetailsResponse: " + skuDetailsList.size() + " SkuDetails");
                skuDetails.postValue(skuDetailsList);
            }
        } else {
            Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * Reads the subscriptions held on this device from the billing client's cache.
     */
    public void queryPurchases() {
        // When the connection is not up, nothing is posted and purchases keeps its last value.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "queryPurchases: SUBS");
        // This read is synchronous, so the result is posted from the calling thread before the
        // method returns.
        PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getPurchasesList() == null) {
            Log.i(TAG, "queryPurchases: null purchase list");
            processPurchases(null);
        } else {
            processPurchases(result.getPurchasesList());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<g_2> purchasesList) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        // Only OK changes the published purchases; cancel, already-owned, developer error and any
        // other code leave them as they were.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchasesList == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchasesList);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration.");
                break;
        }
    }

    /**
     * A null list is published as an empty one: no purchase is held.
     */
    private void processPurchases(List<g_2> purchasesList) {
        Log.d(TAG, "processPurchases: " + (purchasesList == null ? 0 : purchasesList.size()) + " purchase(s)");
        // postValue because callers may run off the main thread; when several posts come before
        // the main thread runs, only the last list is delivered.
        purchases.postValue(purchasesList == null ? new ArrayList<g_2>() : purchasesList);
    }

    /**
     * Opens the Play purchase screen for the product in params.
     */
    public int launchBillingFlow(Activity activity, e_2 params) {
        // A client that exists but is not ready is only logged and is still asked to launch; only
        // a missing client returns SERVICE_DISCONNECTED without a call.
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        if (billingClient == null) {
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
        // This code reports only whether the purchase screen started; the purchase itself arrives
        // later through onPurchasesUpdated.
        return responseCode;
    }
}
