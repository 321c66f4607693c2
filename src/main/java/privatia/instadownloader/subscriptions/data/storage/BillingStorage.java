/*
 * Keeps subscription statuses in InstaDataDao and exposes them as LiveData through one lazily
 * created BillingDao. Each edit copies the stored rows, changes the copy, clears the table and
 * re-adds the whole list, then posts the re-read list and a true ready flag. The edit methods and
 * the first load all hold the DAO's monitor, so a write and the background publish never
 * interleave. The first getReady() or getAllPurchases() call schedules one load on a single-thread
 * executor; until it runs, both LiveData hold no value.
 */
package privatia.instadownloader.subscriptions.data.storage;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingDao;
import app.db.InstaDataDao;
import app.model.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Local storage of the subscription statuses: the BillingDao over the "subscriptions" table of the
 * app database. Every write rewrites the table and then publishes the stored rows again through
 * getAllPurchases().
 */
public final class BillingStorage {

    private static final String TAG = BillingStorage.class.getSimpleName();

    /**
     * Held as the concrete type so updateSubscriptions can reach replaceAll; created on the first
     * getBillingDao() call under the class lock.
     */
    private static SubscriptionsDao billingDao;

    private BillingStorage() {
    }

    public static synchronized BillingDao getBillingDao() {
        if (billingDao == null) {
            billingDao = new SubscriptionsDao();
        }
        return billingDao;
    }

    /**
     * Replaces every stored status with the given list (statuses from the subscription server).
     */
    public static void updateSubscriptions(List<Purchase> subscriptions) {
        ((SubscriptionsDao) getBillingDao()).replaceAll(subscriptions);
    }

    /**
     * The status of a purchase that billing holds on this device but the server has not confirmed
     * yet. It does not grant any entitlement.
     */
    public static Purchase newLocalPurchase(String sku, String purchaseToken) {
        // Only sku and token vary; every other argument is a constant, so indexOf tells local
        // purchases apart by those two values alone.
        return new Purchase(0, null, false, true, sku, purchaseToken,
                false, false, 0L, false, false, false);
    }

    private static final class SubscriptionsDao implements BillingDao {

        private final MutableLiveData<Boolean> ready = new MutableLiveData<>();
        private final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
        private final Executor loader = Executors.newSingleThreadExecutor();
        /**
         * Set once, under the DAO lock, by requestLoad and never reset, so the executor gets at
         * most one load; later publishes come only from edits.
         */
        private boolean loadRequested = false;

        @Override
        public LiveData<Boolean> getReady() {
            requestLoad();
            return ready;
        }

        @Override
        public synchronized void removeByInstanceId(String instanceId) {
            List<Purchase> stored = readAll();
            Iterator<Purchase> iterator = stored.iterator();
            while (iterator.hasNext()) {
                // Ids are compared as text via String.valueOf, so instanceId "7" matches an id of
                // 7 and a null instanceId matches nothing.
                if (String.valueOf(iterator.next().getId()).equals(instanceId)) {
                    iterator.remove();
                }
            }
            // Written back even when nothing matched, which still republishes the list.
            writeAll(stored);
        }

        /**
         * Stores a purchase held by billing. A row with the same sku and token is kept as it is.
         */
        @Override
        public synchronized void addPurchase(String sku, String purchaseToken) {
            List<Purchase> stored = readAll();
            // A duplicate sku and token pair returns before any write, so observers get no new
            // value.
            if (indexOf(stored, sku, purchaseToken) >= 0) {
                return;
            }
            stored.add(newLocalPurchase(sku, purchaseToken));
            writeAll(stored);
        }

        @Override
        public synchronized void removePurchase(String sku, String purchaseToken) {
            List<Purchase> stored = readAll();
            int index = indexOf(stored, sku, purchaseToken);
            if (index < 0) {
                return;
            }
            stored.remove(index);
            writeAll(stored);
        }

        @Override
        public LiveData<List<Purchase>> getAllPurchases() {
            requestLoad();
            return purchases;
        }

        @Override
        public synchronized void clearAll() {
            // Clears directly instead of using writeAll, then publishes the now-empty read.
            InstaDataDao.clearSubscriptions();
            publish();
        }

        synchronized void replaceAll(List<Purchase> subscriptions) {
            // A null list clears the table; the ArrayList copy keeps later changes to the caller's
            // list out of the write.
            writeAll(subscriptions == null ? new ArrayList<Purchase>() : new ArrayList<>(subscriptions));
        }

        private synchronized void requestLoad() {
            if (loadRequested) return;
            loadRequested = true;
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    // Takes the DAO lock so this publish cannot read the table between a
                    // concurrent clear and re-add.
                    synchronized (SubscriptionsDao.this) {
                        publish();
                    }
                }
            });
        }

        private List<Purchase> readAll() {
            List<Purchase> stored = InstaDataDao.getSubscriptions().getValue();
            // A copy lets callers edit freely without touching the stored value; a missing value
            // reads as an empty list.
            return stored == null ? new ArrayList<Purchase>() : new ArrayList<>(stored);
        }

        private void writeAll(List<Purchase> subscriptions) {
            // Clearing first makes the add a replacement rather than an append.
            InstaDataDao.clearSubscriptions();
            InstaDataDao.addSubscriptions(subscriptions);
            publish();
        }

        private void publish() {
            List<Purchase> stored = readAll();
            Log.d(TAG, "publish: " + stored.size() + " stored subscription(s)");
            // postValue works from any thread, including the loader thread that runs the first
            // publish.
            purchases.postValue(stored);
            ready.postValue(true);
        }

        /**
         * Linear search on sku and token; both arguments must be non-null, while a null field on a
         * stored row just fails to match.
         */
        private static int indexOf(List<Purchase> stored, String sku, String purchaseToken) {
            for (int i = 0; i < stored.size(); i++) {
                Purchase purchase = stored.get(i);
                if (sku.equals(purchase.getSku()) && purchaseToken.equals(purchase.getPurchaseToken())) {
                    return i;
                }
            }
            return -1;
        }
    }
}
