/*
 * Static lookups over purchase lists that return the first purchase whose SKU equals a given
 * string, with boolean wrappers that test for a non-null match. One family scans g_2 objects and
 * compares their d() value; the other scans app Purchase records and compares getSku(). Two
 * further predicates inspect a single Purchase's active and auto-renewing flags.
 */
package privatia.instadownloader.subscriptions.billing;

import android.util.Log;

import com.android.billingclient.api.g_2;

import app.model.Purchase;

import java.util.Iterator;
import java.util.List;

public final class BillingHelper {

    public static final boolean isActiveSubscription(Purchase purchase) {
        return (purchase != null) && purchase.isActive();
    }

    /**
     * True only when findPurchaseForSku finds a match, so a null list or no match gives false.
     */
    public static final boolean containsSku(List<? extends g_2> purchases, String sku) {
        return findPurchaseForSku(purchases, sku) != null;
    }


    /**
     * This is a linear scan, so when several entries share the SKU the earliest one wins. A null
     * list or no match returns null. sku must be non-null because equals is called on it, while a
     * null d() value simply fails to match.
     */
    public static final g_2 findPurchaseForSku(List<? extends g_2> purchases, String sku) {
        if (purchases != null) {
            Iterator<? extends g_2> iterator = purchases.iterator();

            while (iterator.hasNext()) {
                g_2 purchase = iterator.next();
                if (sku.equals(purchase.d())) {
                    return purchase;
                }
            }
        }

        return null;
    }

    public static final boolean isRemoveAdsYearly(Purchase purchase) {
        return purchase != null && purchase.isAutoRenewing() && "remove_ads_yearly".equals(purchase.getSku()) && !purchase.isActive();
    }

    public static final boolean containsSubscriptionForSku(List<Purchase> purchases, String sku) {
        return findSubscriptionForSku(purchases, sku) != null;
    }

    /**
     * This is the same first-match scan as findPurchaseForSku but over Purchase.getSku(). It logs
     * the match under the tag "BillingUtilities" before returning it.
     */
    public static final Purchase findSubscriptionForSku(List<Purchase> purchases, String sku) {
        if (purchases != null) {
            Iterator<Purchase> iterator = purchases.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                if (sku.equals(purchase.getSku())) {
                    Log.d("BillingUtilities", "subscriptionForSku  " + purchase.toString());
                    return purchase;
                }
            }
        }

        return null;
    }
}
