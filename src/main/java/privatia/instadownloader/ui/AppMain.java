/*
 * Application singleton that owns process-wide state: the "Options" preferences, three in-memory
 * lists (downloads, gallery items, profile history) loaded from InstaDataDao, an AppExecutors
 * bundle and the billing objects. onCreate builds everything in dependency order, and other code
 * reaches it through getInstance(). The lists are changed in place by the add, replace and remove
 * methods and wholly reloaded by the refresh methods. The refresh methods and removeItem
 * synchronize on the list object itself, so code that wants a consistent view must lock the same
 * list.
 */
package privatia.instadownloader.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import app.billing.BillingDao;
import app.billing.BillingRepository;
import app.db.DatabaseHelper;
import app.db.DatabaseManager;
import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.ProfileObject;
import app.util.AppExecutors;

import io.fabric.sdk.android.Fabric;

import privatia.instadownloader.subscriptions.billing.BillingClientLifecycle;
import privatia.instadownloader.subscriptions.data.BillingController;
import privatia.instadownloader.subscriptions.data.manager.SubscriptionManager;
import privatia.instadownloader.subscriptions.data.storage.BillingStorage;

import java.util.ArrayList;
import java.util.List;

public class AppMain extends MultiDexApplication implements Configuration.Provider {

    /**
     * Assigned in onCreate, so getInstance() returns null before the application has been created.
     */
    private static AppMain instance;
    //Settings
    private SharedPreferences preferences;
    //Repository
    private List<InstaObject> downloadItems, galleryItems;
    private List<ProfileObject> historyItems;
    private AppExecutors repository;
    //Billing
    private SubscriptionManager subscriptionManager;
    private BillingDao skuProvider;
    private BillingRepository productManager;
    private BillingClientLifecycle billingLifecycle;
    private BillingController billingController;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static AppMain getInstance() {
        return instance;
    }

    /**
     * Empties the three in-memory lists without calling any DAO method. The refresh methods can
     * load them again from storage.
     */
    public void clearAll() {
        downloadItems.clear();
        galleryItems.clear();
        historyItems.clear();
    }

    /**
     * A null item is ignored. Internal-storage items go to downloadItems, others to
     * galleryItems. Both lists keep the newest entry at index 0.
     */
    public void addItem(InstaObject item) {
        if (item == null)
            return;
        if (item.isInsideInternalStorage())
            downloadItems.add(0, item);
        else
            galleryItems.add(0, item);
    }

    /**
     * newItem goes to the front of galleryItems even if item was not in downloadItems.
     */
    public void replaceItem(InstaObject item, InstaObject newItem) {
        downloadItems.remove(item);
        galleryItems.add(0, newItem);
    }

    /**
     * Keeps history most-recent-first without duplicates. An entry equal to the argument is moved
     * to index 0, and the stored object is kept rather than the argument. If there is no equal
     * entry, the argument is inserted at the front. A null argument is ignored.
     */
    public void addToHistory(ProfileObject profileObject) {
        if (profileObject == null)
            return;
        boolean found = false;
        for (Object item :
                historyItems) {
            if (item instanceof ProfileObject && item.equals(profileObject)) {
                found = true;
                historyItems.remove(item);
                historyItems.add(0, (ProfileObject) item);
                // Breaking right after removing from the list being iterated avoids advancing the
                // for-each iterator, which would throw ConcurrentModificationException.
                break;
            }
        }
        if (!found) {
            historyItems.add(0, profileObject);
        }
    }

    public AppExecutors getRepository() {
        return repository;
    }

    /**
     * Deletes the stored download first, then removes the item from whichever list holds it.
     * downloadItems is checked before galleryItems, and the method stops at the first list that
     * contained it. Membership is decided by equals.
     */
    public void removeItem(InstaObject item) {
        InstaDataDao.deleteDownload(item);
        synchronized (downloadItems) {
            if (downloadItems.contains(item)) {
                downloadItems.remove(item);
                return;
            }
        }
        synchronized (galleryItems) {
            if (galleryItems.contains(item))
                galleryItems.remove(item);
        }
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return billingLifecycle;
    }

    public BillingController getBillingController() {
        return billingController;
    }

    public List<InstaObject> getDownloadItems() {
        return downloadItems;
    }

    public List<InstaObject> getGalleryItems() {
        return galleryItems;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Lets WorkManager.getInstance(Context) initialise on demand where the manifest's
     * WorkManagerInitializer provider has not run (e.g. under Robolectric).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public List<ProfileObject> getHistoryItems() {
        return historyItems;
    }

    /**
     * Clear and reload happen under the list's lock, so another block synchronized on it never
     * sees a half-filled list. Storage flag false fills this list; true fills galleryItems.
     */
    public void refreshDownloadItems() {
        // Storage flag false fills downloadItems here; the gallery refresh below uses true.
        synchronized (downloadItems) {
            downloadItems.clear();
            downloadItems.addAll(InstaDataDao.getDownloadsByStorage(false));
        }
    }

    public void refreshGalleryItems() {
        synchronized (galleryItems) {
            galleryItems.clear();
            galleryItems.addAll(InstaDataDao.getDownloadsByStorage(true));
        }
    }

    public void refreshHistoryItems() {
        synchronized (historyItems) {
            historyItems.clear();
            historyItems.addAll(InstaDataDao.getAllProfiles());
        }
    }


    /**
     * Order matters. instance and preferences are set before the database, and the lists exist
     * before any refresh can run. Each billing object is built only after the ones it receives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Set up Crashlytics
        Fabric.with(this, new Crashlytics());

        FirebaseApp.initializeApp(this);

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        instance = this;
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        // The lists start empty. The refresh methods or addItem must fill them before the UI reads
        // them.
        downloadItems = new ArrayList<>();
        galleryItems = new ArrayList<>();
        historyItems = new ArrayList<>();
        repository = new AppExecutors();
        subscriptionManager = SubscriptionManager.getInstance();
        skuProvider = BillingStorage.getBillingDao();
        // BillingRepository needs the executors and the billing DAO created just above.
        // BillingController then combines the subscription manager, this repository and the
        // billing lifecycle.
        productManager = BillingRepository.getInstance(repository, skuProvider);
        billingLifecycle = BillingClientLifecycle.getInstance(this);
        billingController = BillingController.getInstance(subscriptionManager, productManager, billingLifecycle);
    }
}
