/*
 * Stand-in for the app's subscription-status server (the backend that purchase tokens are
 * registered with and that reports the status of each subscription, as in Google's "Classy Taxi"
 * subscriptions sample). Not that server's code: an in-process object with the same two calls,
 * answering with the same JSON shape:
 *   {"subscriptions":[{"sku":..,"purchaseToken":..,"isEntitlementActive":..,"willRenew":..,
 *     "activeUntilMillisec":..,"isFreeTrial":..,"isGracePeriod":..,"isAccountHold":..,
 *     "subAlreadyOwned":..}, ...]}
 *
 * It keeps every registered (sku, purchaseToken) and reports a subscription as active only while
 * the Play Billing stand-in holds a purchase with the same sku and token (asked through
 * BillingClient.queryPurchases(SUBS)). With nothing held by billing, nothing is active.
 */
package stubs.subscriptions;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.g_2;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SubscriptionStatusServer {
    private static final SubscriptionStatusServer instance = new SubscriptionStatusServer();

    private final ObjectMapper mapper = new ObjectMapper();
    /** purchaseToken -> sku, in registration order. */
    private final Map<String, String> registered = new LinkedHashMap<>();

    private SubscriptionStatusServer() {
    }

    public static SubscriptionStatusServer getInstance() {
        return instance;
    }

    /** Registers a purchase token for a sku and answers with the status of all registered ones. */
    public synchronized String registerSubscription(String sku, String purchaseToken) throws IOException {
        if (sku == null || sku.isEmpty() || purchaseToken == null || purchaseToken.isEmpty()) {
            throw new IOException("400 Bad Request: sku and purchaseToken are required");
        }
        registered.put(purchaseToken, sku);
        return statusJson();
    }

    /** The status of all registered subscriptions. */
    public synchronized String fetchSubscriptionStatus() throws IOException {
        return statusJson();
    }

    /** FOR TESTS ONLY: forgets every registration. */
    public synchronized void clearForTests() {
        registered.clear();
    }

    private String statusJson() throws IOException {
        List<g_2> held = heldPurchases();
        ObjectNode root = mapper.createObjectNode();
        ArrayNode subscriptions = root.putArray("subscriptions");
        for (Map.Entry<String, String> entry : registered.entrySet()) {
            boolean active = false;
            for (g_2 purchase : held) {
                if (entry.getValue().equals(purchase.d()) && entry.getKey().equals(purchase.b())) {
                    active = true;
                    break;
                }
            }
            ObjectNode status = subscriptions.addObject();
            status.put("sku", entry.getValue());
            status.put("purchaseToken", entry.getKey());
            status.put("isEntitlementActive", active);
            status.put("willRenew", active);
            status.put("activeUntilMillisec", 0L);
            status.put("isFreeTrial", false);
            status.put("isGracePeriod", false);
            status.put("isAccountHold", false);
            status.put("subAlreadyOwned", false);
        }
        return mapper.writeValueAsString(root);
    }

    /** What the billing stand-in holds, through its own client (empty when billing is unavailable). */
    private static List<g_2> heldPurchases() {
        BillingClient client = BillingClient.newBuilder(null).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<g_2> purchases) {
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        List<g_2> held = new ArrayList<>();
        if (client.isReady()) {
            PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getPurchasesList() != null) {
                held.addAll(result.getPurchasesList());
            }
            client.endConnection();
        }
        return held;
    }
}
