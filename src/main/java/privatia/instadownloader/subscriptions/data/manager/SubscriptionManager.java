/*
 * Turns each server call into a list of Purchase values. SubscriptionStatusServer returns JSON
 * text, parseSubscriptions reads it with Jackson, and an IOException from either step becomes a
 * null result. Both public calls bracket their request with requestStarted and requestFinished,
 * which share pendingRequests, so loading stays true while any request is running, whether it came
 * from BillingController's executor or from FirebaseWorker.
 */
package privatia.instadownloader.subscriptions.data.manager;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.model.Purchase;

import stubs.subscriptions.SubscriptionStatusServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the subscription-status server: registers purchase tokens and fetches the status of
 * the registered subscriptions. The calls block, so they are made from background threads; their
 * result is null when the server could not be reached or answered with an error.
 */
public final class SubscriptionManager {

    private static final String TAG = SubscriptionManager.class.getSimpleName();

    private static volatile SubscriptionManager instance;

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Counts requests in flight across threads; the atomic counter keeps concurrent starts and
     * finishes from losing updates.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();
    private final ObjectMapper mapper = new ObjectMapper();

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while a server request is running.
     */
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public List<Purchase> registerSubscription(String sku, String purchaseToken) {
        Log.d(TAG, "registerSubscription: " + sku);
        requestStarted();
        try {
            return parseSubscriptions(SubscriptionStatusServer.getInstance().registerSubscription(sku, purchaseToken));
        } catch (IOException ex) {
            Log.e(TAG, "registerSubscription failed: " + ex.getMessage());
            return null;
        } finally {
            // Runs on success, on IOException and on any unchecked exception, so every
            // requestStarted is matched by one requestFinished.
            requestFinished();
        }
    }

    public List<Purchase> fetchSubscriptionStatus() {
        Log.d(TAG, "fetchSubscriptionStatus");
        requestStarted();
        try {
            return parseSubscriptions(SubscriptionStatusServer.getInstance().fetchSubscriptionStatus());
        } catch (IOException ex) {
            Log.e(TAG, "fetchSubscriptionStatus failed: " + ex.getMessage());
            return null;
        } finally {
            requestFinished();
        }
    }

    private void requestStarted() {
        pendingRequests.incrementAndGet();
        // Posted on every start, even when already true; postValue because these calls run off the
        // main thread.
        loading.postValue(true);
    }

    private void requestFinished() {
        // Example: two overlapping requests raise the count to 2; the first to finish leaves 1 and
        // posts nothing, and the second reaches 0 and posts false.
        if (pendingRequests.decrementAndGet() == 0) {
            loading.postValue(false);
        }
    }

    /**
     * Reads the "subscriptions" array of a server answer. Each entry keeps its own JSON text.
     */
    private List<Purchase> parseSubscriptions(String json) throws IOException {
        List<Purchase> subscriptions = new ArrayList<>();
        // path() gives a missing node rather than null, so an answer without a "subscriptions"
        // field yields an empty list instead of an exception.
        JsonNode list = mapper.readTree(json).path("subscriptions");
        for (JsonNode item : list) {
            // Absent fields fall back to false, 0 or null. id stays 0 and localPurchase false,
            // which BillingController later sets from what billing holds.
            subscriptions.add(new Purchase(
                    0,
                    item.toString(),
                    item.path("subAlreadyOwned").asBoolean(false),
                    false,
                    item.path("sku").asText(null),
                    item.path("purchaseToken").asText(null),
                    item.path("isEntitlementActive").asBoolean(false),
                    item.path("willRenew").asBoolean(false),
                    item.path("activeUntilMillisec").asLong(0L),
                    item.path("isFreeTrial").asBoolean(false),
                    item.path("isGracePeriod").asBoolean(false),
                    item.path("isAccountHold").asBoolean(false)));
        }
        return subscriptions;
    }
}
