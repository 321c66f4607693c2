package privatia.instadownloader.subscriptions.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.i_2;

import privatia.instadownloader.subscriptions.billing.BillingClientLifecycle;
import privatia.instadownloader.subscriptions.billing.BillingHelper;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

/**
 * Purchase actions for the UI. launchPurchaseFlow() does not buy anything itself: it sends a buy
 * event that the activity turns into the Play purchase screen, or, when the subscription is
 * already held, an event to open its page in the Play Store.
 */
public class BillingViewModel extends AndroidViewModel {

    private static final String TAG = "BillingViewModel";

    private final BillingClientLifecycle billingClientLifecycle;
    private final SingleLiveEvent<e_2> buyEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> openPlayStoreSubscriptionsEvent = new SingleLiveEvent<>();

    public BillingViewModel(Application application) {
        super(application);
        billingClientLifecycle = ((AppMain) application).getBillingLifecycle();
    }

    public LiveData<e_2> getBuyEvent() {
        return buyEvent;
    }

    public LiveData<String> getOpenPlayStoreSubscriptionsEvent() {
        return openPlayStoreSubscriptionsEvent;
    }

    public LiveData<List<i_2>> getSkuDetails() {
        return billingClientLifecycle.getSkuDetails();
    }

    /**
     * Starts the purchase of the remove-ads subscription. Without its product details nothing
     * happens.
     */
    public void launchPurchaseFlow() {
        String sku = BillingClientLifecycle.REMOVE_ADS_SKU;
        if (BillingHelper.containsSku(billingClientLifecycle.getPurchases().getValue(), sku)) {
            Log.d(TAG, "launchPurchaseFlow: " + sku + " is already held");
            openPlayStoreSubscriptionsEvent.setValue(sku);
            return;
        }
        i_2 skuDetails = null;
        List<i_2> skuDetailsList = billingClientLifecycle.getSkuDetails().getValue();
        if (skuDetailsList != null) {
            for (i_2 details : skuDetailsList) {
                if (sku.equals(details.getSku())) {
                    skuDetails = details;
                    break;
                }
            }
        }
        if (skuDetails == null) {
            Log.e(TAG, "launchPurchaseFlow: no SkuDetails for " + sku);
            return;
        }
        buyEvent.setValue(e_2.newBuilder().setSkuDetails(skuDetails).build());
    }
}
