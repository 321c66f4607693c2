package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (2.x shape, trimmed to what the app's billing
 * wrapper needs). There is no Play Store here, so it answers as for an UNPAID user on a device
 * without billing: startConnection reports BILLING_UNAVAILABLE, nothing is ready, no purchases,
 * no products, and launchBillingFlow never grants a purchase.
 *
 * Calls (callbacks run synchronously on the calling thread):
 *  - newBuilder(context).setListener(l).enablePendingPurchases().build()
 *  - startConnection(BillingClientStateListener) / endConnection() / isReady()
 *  - queryPurchases(skuType) -> PurchasesResult
 *  - querySkuDetailsAsync(skuType, skus, SkuDetailsResponseListener)   (simplified: no params object)
 *  - launchBillingFlow(activity, e_2) -> BillingResult
 *
 * Test hooks (for tests only; the main code never calls them): addPurchaseForTests,
 * addSkuDetailsForTests and clearForTests. Once a test has added a purchase or a product,
 * startConnection succeeds and the queries return what the test added for that sku type.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    /** Response codes, as in the real library. */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types, as in the real library. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final class Entry<T> {
        final String skuType;
        final T item;

        Entry(String skuType, T item) {
            this.skuType = skuType;
            this.item = item;
        }
    }

    private static final List<Entry<g_2>> testPurchases = new ArrayList<>();
    private static final List<Entry<i_2>> testSkuDetails = new ArrayList<>();

    /** FOR TESTS ONLY: makes billing available and lets queryPurchases(skuType) return the purchase. */
    public static synchronized void addPurchaseForTests(String skuType, g_2 purchase) {
        testPurchases.add(new Entry<>(skuType, purchase));
    }

    /** FOR TESTS ONLY: makes billing available and lets querySkuDetailsAsync(skuType, ..) return the product. */
    public static synchronized void addSkuDetailsForTests(String skuType, i_2 skuDetails) {
        testSkuDetails.add(new Entry<>(skuType, skuDetails));
    }

    /** FOR TESTS ONLY: back to the unpaid, billing-unavailable answers. */
    public static synchronized void clearForTests() {
        testPurchases.clear();
        testSkuDetails.clear();
    }

    private static synchronized boolean billingAvailable() {
        return !testPurchases.isEmpty() || !testSkuDetails.isEmpty();
    }

    // The purchases listener given to the builder is never called: no purchase ever happens here.
    private boolean connected;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for shape only; pending purchases never occur here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        if (billingAvailable()) {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        } else {
            connected = false;
            Log.i(TAG, "startConnection: billing is not available in this build");
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Billing is not available in this build"));
        }
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    /** Not ready: a null list. Ready: the purchases of that type. */
    public PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new PurchasesResult(null);
        }
        List<g_2> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Entry<g_2> entry : testPurchases) {
                if (entry.skuType.equals(skuType)) result.add(entry.item);
            }
        }
        return new PurchasesResult(result);
    }

    /**
     * Not ready: SERVICE_DISCONNECTED with a null list. Ready: OK with the products of that type
     * whose sku is in skus (all of that type when skus is null).
     */
    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Billing client is not ready"), null);
            return;
        }
        List<i_2> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Entry<i_2> entry : testSkuDetails) {
                if (entry.skuType.equals(skuType) && (skus == null || skus.contains(entry.item.getSku()))) {
                    result.add(entry.item);
                }
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result);
    }

    /**
     * No purchase screen exists here: nothing is bought and the purchases listener is not called.
     * Not ready: SERVICE_DISCONNECTED; ready: ITEM_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, e_2 params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready");
        }
        Log.i(TAG, "launchBillingFlow: no purchase flow in this build");
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "No purchase flow in this build");
    }
}
