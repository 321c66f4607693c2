/*
 * Holds one stored subscription status as a plain value: the constructor sets every field and no
 * method changes one afterwards. SubscriptionManager builds one per entry of a server answer, with
 * id 0 and localPurchase false. BillingController copies each into a new instance whose
 * localPurchase says whether billing holds that purchase token on the device. It also compares
 * instances field by field through these getters to decide whether a status changed before writing
 * it.
 */
package app.model;

/**
 * One row of the subscriptions table: the stored subscription status of a sku.
 */
public class Purchase {
    private int id;
    /**
     * The server's JSON text for this entry. BillingController drops a stored purchase that is
     * local, has null here and whose token billing no longer holds, so null marks a purchase the
     * server has not reported on yet.
     */
    private String subscriptionStatusJson;
    private boolean subAlreadyOwned;
    private boolean localPurchase;
    private String sku;
    private String purchaseToken;
    private boolean entitlementActive;
    private boolean willRenew;
    /**
     * SubscriptionManager stores 0 when the server entry lacks this field.
     */
    private long activeUntilMillisec;
    private boolean freeTrial;
    private boolean gracePeriod;
    private boolean accountHold;

    /**
     * Twelve positional values, seven of them boolean, in field order; swapping two booleans still
     * compiles, so callers must keep this exact order.
     */
    public Purchase(int id, String subscriptionStatusJson, boolean subAlreadyOwned, boolean localPurchase,
                    String sku, String purchaseToken, boolean entitlementActive, boolean willRenew,
                    long activeUntilMillisec, boolean freeTrial, boolean gracePeriod, boolean accountHold) {
        this.id = id;
        this.subscriptionStatusJson = subscriptionStatusJson;
        this.subAlreadyOwned = subAlreadyOwned;
        this.localPurchase = localPurchase;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.entitlementActive = entitlementActive;
        this.willRenew = willRenew;
        this.activeUntilMillisec = activeUntilMillisec;
        this.freeTrial = freeTrial;
        this.gracePeriod = gracePeriod;
        this.accountHold = accountHold;
    }

    /**
     * The row's _ID in the subscriptions table.
     */
    public int getId() {
        return id;
    }

    public String getSubscriptionStatusJson() {
        return subscriptionStatusJson;
    }

    public boolean isSubAlreadyOwned() {
        return subAlreadyOwned;
    }

    public boolean isLocalPurchase() {
        return localPurchase;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isEntitlementActive() {
        return entitlementActive;
    }

    public boolean isWillRenew() {
        return willRenew;
    }

    public long getActiveUntilMillisec() {
        return activeUntilMillisec;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public boolean isGracePeriod() {
        return gracePeriod;
    }

    public boolean isAccountHold() {
        return accountHold;
    }

    /**
     * The entitlement to the sku is active (as stored in isEntitlementActive).
     */
    public boolean isActive() {
        return entitlementActive;
    }

    /**
     * The subscription renews by itself (as stored in willRenew).
     */
    public boolean isAutoRenewing() {
        return willRenew;
    }

    @Override
    public String toString() {
        // Leaves out subscriptionStatusJson and purchaseToken, so logging an instance prints
        // neither the token nor the full server entry.
        return "Purchase{" +
                "id=" + id +
                ", sku='" + sku + '\'' +
                ", subAlreadyOwned=" + subAlreadyOwned +
                ", isLocalPurchase=" + localPurchase +
                ", isEntitlementActive=" + entitlementActive +
                ", willRenew=" + willRenew +
                ", activeUntilMillisec=" + activeUntilMillisec +
                ", isFreeTrial=" + freeTrial +
                ", isGracePeriod=" + gracePeriod +
                ", isAccountHold=" + accountHold +
                '}';
    }
}
