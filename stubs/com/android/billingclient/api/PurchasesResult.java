package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's Purchase.PurchasesResult (top level here, because the Purchase
 * class is the obfuscated g_2): the answer of BillingClient.queryPurchases.
 */
public class PurchasesResult {
    private final BillingResult billingResult;
    private final List<g_2> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<g_2> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public int getResponseCode() {
        return billingResult.getResponseCode();
    }

    /** Null when the query failed (as in the real library). */
    public List<g_2> getPurchasesList() {
        return purchasesList;
    }
}
