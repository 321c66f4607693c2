package app.billing;

import androidx.lifecycle.LiveData;

import app.model.Purchase;

import app.util.AppExecutors;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.Executor;

public final class BillingRepository {
    /**
     * volatile so the unlocked first read in Companion.getInstance sees a fully constructed
     * repository.
     */
    private static volatile BillingRepository instance;
    public static final Companion companion = new Companion(null);
    private final BillingDao dao;
    private final Executor executor;
    private final LiveData<List<Purchase>> purchases;

    private BillingRepository(Executor executor, BillingDao dao) {
        this.executor = executor;
        this.dao = dao;
        // Fetched once. Every getPurchases call returns this same LiveData.
        this.purchases = this.dao.getAllPurchases();
    }

    /**
     * The marker argument is ignored and only selects this overload.
     */
    public BillingRepository(Executor executor, BillingDao dao, DefaultConstructorMarker marker) {
        this(executor, dao);
    }

    public static final BillingDao getDao(BillingRepository categoryRepository) {
        return categoryRepository.dao;
    }

    public static final BillingRepository getInstance(AppExecutors executors, BillingDao callableFunctions) {
        return companion.getInstance(executors, callableFunctions);
    }

    /**
     * Does not take the Companion lock. A later getInstance returns whatever was set here.
     */
    public static final void setInstance(BillingRepository categoryRepository) {
        instance = categoryRepository;
    }

    public static final BillingRepository peekInstance() {
        return instance;
    }

    public final LiveData<Boolean> getReady() {
        return this.dao.getReady();
    }

    public final void removeByInstanceId(final String instanceId) {
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        // Returns at once. The removal runs later on the executor, so callers see it only through
        // the LiveData.
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Locking on the class object serializes all four write kinds across every
                // instance, even if the executor runs tasks in parallel.
                synchronized (BillingRepository.class) {
                    dao.removeByInstanceId(instanceId);
                    Unit unit = Unit.INSTANCE;
                }
            }
        });
    }

    public final void addPurchase(final String sku, final String purchaseToken) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (BillingRepository.class) {
                    dao.addPurchase(sku, purchaseToken);
                    Unit unit = Unit.INSTANCE;
                }
            }
        });
    }

    public final LiveData<List<Purchase>> getPurchases() {
        return this.purchases;
    }

    public final void removePurchase(final String sku, final String purchaseToken) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (BillingRepository.class) {
                    dao.removePurchase(sku, purchaseToken);
                    Unit unit = Unit.INSTANCE;
                }
            }
        });
    }

    public final void clearAll() {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (BillingRepository.class) {
                    dao.clearAll();
                    Unit unit = Unit.INSTANCE;
                }
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Double-checked creation of the shared repository.
        public final BillingRepository getInstance(AppExecutors executors, BillingDao callableFunctions) {
            Intrinsics.checkNotNullParameter(executors, "executors");
            Intrinsics.checkNotNullParameter(callableFunctions, "callableFunctions");
            BillingRepository backgroundInfo = BillingRepository.peekInstance();
            if (backgroundInfo == null) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                synchronized (this) {
                    backgroundInfo = BillingRepository.peekInstance();
                    if (backgroundInfo == null) {
                        // Only the first successful call's executors and dao are used. Later
                        // arguments are checked but otherwise ignored.
                        backgroundInfo = new BillingRepository(executors.getNetworkIO(), callableFunctions, null);
                        BillingRepository.setInstance(backgroundInfo);
                    }
                }
            }
            return backgroundInfo;
        }
    }
}
