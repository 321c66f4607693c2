package privatia.instadownloader.subscriptions.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.model.Purchase;

import privatia.instadownloader.subscriptions.billing.BillingHelper;
import privatia.instadownloader.subscriptions.data.BillingController;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

/**
 * The subscription status for the UI: the stored statuses (getSubscriptions), whether any of them
 * is subscribed (getBasicSubscribed) and whether the server is being asked (getLoading).
 */
public class SubscriptionStatusViewModel extends AndroidViewModel {

    private final BillingController billingController;
    private final LiveData<Boolean> basicSubscribed;

    public SubscriptionStatusViewModel(Application application) {
        super(application);
        billingController = ((AppMain) application).getBillingController();
        basicSubscribed = Transformations.map(billingController.getSubscriptions(), new Function<List<Purchase>, Boolean>() {
            @Override
            public Boolean apply(List<Purchase> purchases) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (isSubscribed(purchase)) return true;
                    }
                }
                return false;
            }
        });
    }

    public LiveData<Boolean> getLoading() {
        return billingController.getLoading();
    }

    public LiveData<Boolean> getBasicSubscribed() {
        return basicSubscribed;
    }

    public LiveData<List<Purchase>> getSubscriptions() {
        return billingController.getSubscriptions();
    }

    /**
     * Subscribed means the server reported the entitlement as active, for a purchase that is not
     * owned by another account.
     */
    public boolean isSubscribed(Purchase purchase) {
        return BillingHelper.isActiveSubscription(purchase) && !purchase.isSubAlreadyOwned();
    }

    /**
     * Asks the server again, for a status that may be out of date.
     */
    public void updateStatus() {
        billingController.fetchSubscriptions();
    }

    /**
     * Asks the server again, e.g. after the signed-in user changed.
     */
    public void manualRefresh() {
        billingController.fetchSubscriptions();
    }

    public void registerSubscription(String sku, String purchaseToken) {
        billingController.registerSubscription(sku, purchaseToken);
    }
}
