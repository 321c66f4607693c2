package privatia.instadownloader.subscriptions.data;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.g_2;

import app.billing.BillingRepository;
import app.model.Purchase;

import privatia.instadownloader.subscriptions.billing.BillingClientLifecycle;
import privatia.instadownloader.subscriptions.data.manager.SubscriptionManager;
import privatia.instadownloader.subscriptions.data.storage.BillingStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Ties together the purchases held by billing, the subscription server and the stored statuses.
 * getSubscriptions() publishes the stored statuses. Purchases held by billing are stored as local
 * purchases until the server has reported on them; server answers replace the stored statuses.
 */
public final class BillingController {

    private static final String TAG = BillingController.class.getSimpleName();

    private static volatile BillingController instance;

    private final SubscriptionManager subscriptionManager;
    private final BillingRepository repository;
    private final BillingClientLifecycle billingClientLifecycle;
    /**
     * Server calls run one at a time, so their answers are stored in the order they were asked.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final MediatorLiveData<List<Purchase>> subscriptions = new MediatorLiveData<>();

    private BillingController(SubscriptionManager subscriptionManager, BillingRepository repository,
                              BillingClientLifecycle billingClientLifecycle) {
        this.subscriptionManager = subscriptionManager;
        this.repository = repository;
        this.billingClientLifecycle = billingClientLifecycle;

        subscriptions.addSource(repository.getPurchases(), new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> stored) {
                subscriptions.setValue(stored);
            }
        });
        subscriptions.addSource(billingClientLifecycle.getPurchases(), new Observer<List<g_2>>() {
            @Override
            public void onChanged(List<g_2> purchases) {
                updateLocalPurchases(purchases);
            }
        });
    }

    public static BillingController getInstance(SubscriptionManager subscriptionManager, BillingRepository repository,
                                                BillingClientLifecycle billingClientLifecycle) {
        if (instance == null) {
            synchronized (BillingController.class) {
                if (instance == null) {
                    instance = new BillingController(subscriptionManager, repository, billingClientLifecycle);
                }
            }
        }
        return instance;
    }

    public LiveData<List<Purchase>> getSubscriptions() {
        return subscriptions;
    }

    public LiveData<Boolean> getLoading() {
        return subscriptionManager.getLoading();
    }

    /**
     * Asks the server for the current status of the registered subscriptions.
     */
    public void fetchSubscriptions() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshSubscriptions();
            }
        });
    }

    /**
     * Blocking form of fetchSubscriptions, for the periodic worker. False when the server gave no
     * answer.
     */
    public boolean refreshSubscriptions() {
        List<Purchase> remote = subscriptionManager.fetchSubscriptionStatus();
        if (remote == null) {
            return false;
        }
        storeServerStatus(remote);
        return true;
    }

    /**
     * Registers a purchase held by billing with the server and stores the answer.
     */
    public void registerSubscription(final String sku, final String purchaseToken) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Purchase> remote = subscriptionManager.registerSubscription(sku, purchaseToken);
                if (remote != null) {
                    storeServerStatus(remote);
                }
            }
        });
    }

    /**
     * Deletes every stored status.
     */
    public void clearLocalData() {
        Log.d(TAG, "clearLocalData");
        repository.clearAll();
    }

    /**
     * Stores the purchases billing holds as local purchases, and drops the stored local purchases
     * the server never reported on that billing no longer holds.
     */
    private void updateLocalPurchases(List<g_2> purchases) {
        if (purchases == null) return;
        for (g_2 purchase : purchases) {
            repository.addPurchase(purchase.d(), purchase.b());
        }
        List<Purchase> stored = repository.getPurchases().getValue();
        if (stored == null) return;
        for (Purchase subscription : stored) {
            if (subscription.isLocalPurchase() && subscription.getSubscriptionStatusJson() == null
                    && !holdsToken(purchases, subscription.getPurchaseToken())) {
                repository.removePurchase(subscription.getSku(), subscription.getPurchaseToken());
            }
        }
    }

    /**
     * The server's statuses, marked local when billing holds the purchase on this device, plus a
     * local purchase for each held purchase the server did not report. Nothing is written when
     * that equals what is stored.
     */
    private void storeServerStatus(List<Purchase> remote) {
        List<g_2> held = billingClientLifecycle.getPurchases().getValue();
        List<Purchase> merged = new ArrayList<>();
        for (Purchase status : remote) {
            merged.add(new Purchase(0, status.getSubscriptionStatusJson(), status.isSubAlreadyOwned(),
                    holdsToken(held, status.getPurchaseToken()), status.getSku(), status.getPurchaseToken(),
                    status.isEntitlementActive(), status.isWillRenew(), status.getActiveUntilMillisec(),
                    status.isFreeTrial(), status.isGracePeriod(), status.isAccountHold()));
        }
        if (held != null) {
            for (g_2 purchase : held) {
                boolean reported = false;
                for (Purchase status : remote) {
                    if (purchase.b().equals(status.getPurchaseToken())) {
                        reported = true;
                        break;
                    }
                }
                if (!reported) {
                    merged.add(BillingStorage.newLocalPurchase(purchase.d(), purchase.b()));
                }
            }
        }
        if (sameStatus(merged, repository.getPurchases().getValue())) {
            Log.d(TAG, "storeServerStatus: unchanged");
            return;
        }
        BillingStorage.updateSubscriptions(merged);
    }

    private static boolean holdsToken(List<g_2> purchases, String purchaseToken) {
        if (purchases == null || purchaseToken == null) return false;
        for (g_2 purchase : purchases) {
            if (purchaseToken.equals(purchase.b())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameStatus(List<Purchase> a, List<Purchase> b) {
        if (b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!statusKey(a.get(i)).equals(statusKey(b.get(i)))) return false;
        }
        return true;
    }

    private static String statusKey(Purchase p) {
        return p.getSku() + "|" + p.getPurchaseToken() + "|" + p.getSubscriptionStatusJson() + "|"
                + p.isLocalPurchase() + "|" + p.isSubAlreadyOwned() + "|" + p.isEntitlementActive() + "|"
                + p.isWillRenew() + "|" + p.getActiveUntilMillisec() + "|" + p.isFreeTrial() + "|"
                + p.isGracePeriod() + "|" + p.isAccountHold();
    }
}
