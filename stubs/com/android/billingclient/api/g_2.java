package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's Purchase (obfuscated name g_2 as the app's callers use it).
 * Only the members the app calls: d() = the sku, b() = the purchase token. Purchases exist here
 * only when a test creates one and hands it to BillingClient.addPurchaseForTests.
 */
public class g_2 {
    private final String sku;
    private final String purchaseToken;

    public g_2(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /** The product id (sku) of this purchase. */
    public String d() {
        return sku;
    }

    /** The purchase token. */
    public String b() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", token=" + purchaseToken + "}";
    }
}
