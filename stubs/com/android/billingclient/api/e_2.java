package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingFlowParams (obfuscated name e_2 as the app's callers use
 * it): the product a purchase flow is asked for. Built with e_2.newBuilder().setSkuDetails(..).build().
 */
public class e_2 {
    private final i_2 skuDetails;

    private e_2(i_2 skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public i_2 getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private i_2 skuDetails;

        public Builder setSkuDetails(i_2 skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public e_2 build() {
            return new e_2(skuDetails);
        }
    }
}
