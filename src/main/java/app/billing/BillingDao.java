package app.billing;

import androidx.lifecycle.LiveData;

import app.model.Purchase;

import java.util.List;

/**
 * The repository calls every write from its executor while holding its class lock. Reads return
 * LiveData.
 */
public interface BillingDao {
    LiveData<Boolean> getReady();

    void removeByInstanceId(String instanceId);

    void addPurchase(String sku, String purchaseToken);

    void removePurchase(String sku, String purchaseToken);

    LiveData<List<Purchase>> getAllPurchases();

    void clearAll();
}
