package privatia.instadownloader.subscriptions;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import privatia.instadownloader.subscriptions.data.BillingController;
import privatia.instadownloader.ui.AppMain;

/**
 * Periodic background work (scheduled by MainActivity every 3 days, network required) that asks
 * the subscription server for the current status and stores it. Retried later when the server
 * gives no answer.
 */
public class FirebaseWorker extends Worker {

    private static final String TAG = "FirebaseWorker";

    public FirebaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        BillingController billingController = AppMain.getInstance().getBillingController();
        Log.d(TAG, "doWork: updating subscription status");
        if (billingController.refreshSubscriptions()) {
            return Result.success();
        }
        return Result.retry();
    }
}
