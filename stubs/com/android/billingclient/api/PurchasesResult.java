package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's Purchase.PurchasesResult (top level here, because the Purchase
 * class is the obfuscated g_2): the answer of BillingClient.queryPurchases.
 */
public class PurchasesResult {
    private final List<g_2> purchasesList;

    public PurchasesResult(List<g_2> purchasesList) {
        this.purchasesList = purchasesList;
    }

    /** Null when the query failed (as in the real library). */
    public List<g_2> getPurchasesList() {
        return purchasesList;
    }
}
