package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.i_2;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.model.Purchase;
import privatia.instadownloader.R;
import privatia.instadownloader.subscriptions.billing.BillingHelper;
import privatia.instadownloader.subscriptions.viewmodel.BillingManager;
import privatia.instadownloader.subscriptions.viewmodel.SubscriptionStatusViewModel;
import privatia.instadownloader.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for the paid version. It shows one of four states: price, already active, billing
 * not available, or loading. The state is driven by observers on view models that the hosting
 * MainActivity supplies.
 */
public class PaidVersionSheet extends BottomSheetDialogFragment {

    public static PaidVersionSheet newInstance() {
        PaidVersionSheet f = new PaidVersionSheet();
        return f;
    }

    private BillingManager subscriptionManager;
    private SubscriptionStatusViewModel subscriptionViewModel;

    public PaidVersionSheet() {
        new ArrayList<>();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once. Later calls return the same root before the observers
        // below are registered, so those observers are never added twice.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.bottom_paid_version, container, false);

        skuDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.rlSkuDetails);
        skuPriceText = (AppCompatTextView) rootView.findViewById(R.id.ftSkuPrice);

        alreadyActiveLayout = (LinearLayout) rootView.findViewById(R.id.flAlreadyActive);
        billingUnavailableLayout = (FrameLayout) rootView.findViewById(R.id.flBillingNotAvailable);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoading);

        // Start state: billing not available is shown until an observer below reports purchases or
        // product details.
        skuDetailsLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.GONE);
        billingUnavailableLayout.setVisibility(View.VISIBLE);
        alreadyActiveLayout.setVisibility(View.GONE);

        buyButton = (Button) rootView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                z0();
                subscriptionManager.launchPurchaseFlow();
            }
        });

        // A true status shows the loading view and hides the price and active notices. A false or
        // null status leaves the layout as it is.
        subscriptionViewModel.isSubscribed().a(this, new Observer<Boolean>() {
            @Override
            public void a(Boolean isSubscribed) {
                if (isSubscribed != null && isSubscribed) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    skuDetailsLayout.setVisibility(View.INVISIBLE);
                    alreadyActiveLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        subscriptionViewModel.getPurchases().a(this, new Observer<List<Purchase>>() {
            @Override
            public void a(List<Purchase> purchases) {
                // A null or empty list leaves the current state. A non-empty list hides the
                // loading and unavailable views, then shows either the active notice or the price.
                if (purchases != null && purchases.size() > 0) {
                    loadingLayout.setVisibility(View.GONE);
                    billingUnavailableLayout.setVisibility(View.GONE);

                    boolean isActive = false;
                    for (Purchase p : purchases) {
                        isActive = BillingHelper.isActive(p);
                    }

                    if (isActive) {
                        alreadyActiveLayout.setVisibility(View.VISIBLE);
                        skuDetailsLayout.setVisibility(View.INVISIBLE);
                    } else {
                        alreadyActiveLayout.setVisibility(View.GONE);
                        skuDetailsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        subscriptionManager.getSkuDetails().a(this, new Observer<List<i_2>>() {
            @Override
            public void a(List<i_2> skuDetailsList) {
                // Only the first entry is used for the price text. A null or empty list keeps
                // whatever state is showing.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    skuDetailsLayout.setVisibility(View.VISIBLE);

                    skuPriceText.setText(skuDetailsList.get(0).a());

                    loadingLayout.setVisibility(View.GONE);
                    billingUnavailableLayout.setVisibility(View.GONE);
                    alreadyActiveLayout.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // The host must be a MainActivity, otherwise this cast throws. Both view models are read
        // by the buy button and the observers, so they must be set here first.
        activity = (MainActivity) o();
        if (activity != null) {
            subscriptionManager = activity.getSubscriptionActionViewModel();
            subscriptionViewModel = activity.getSubscriptionStatusViewModel();
        }
        super.c(savedInstanceState);
    }

    @Override
    public void j0() {
        super.j0();
    }

    private MainActivity activity;
    private View rootView;

    private RelativeLayout skuDetailsLayout;
    private AppCompatTextView skuPriceText;

    private LinearLayout alreadyActiveLayout;
    private FrameLayout billingUnavailableLayout;
    private RelativeLayout loadingLayout;

    private Button buyButton;


}
