package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's SkuDetails (obfuscated name i_2 as the app's callers use it).
 * a() = the formatted price; getSku() = the product id. Products exist here only when a test
 * hands one to BillingClient.addSkuDetailsForTests.
 */
public class i_2 {
    private final String sku;
    private final String price;

    public i_2(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The formatted price text. */
    public String a() {
        return price;
    }

    public String getSku() {
        return sku;
    }
}
