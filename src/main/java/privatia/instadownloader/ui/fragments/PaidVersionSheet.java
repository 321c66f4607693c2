/*
 * Bottom sheet that offers the paid subscription and switches between four panels: loading,
 * product details with a price text, already active, and billing unavailable. It starts with only
 * the billing-unavailable panel shown. Three LiveData streams from view models taken from
 * MainActivity then move the panels, and whichever stream emits last decides what is visible. The
 * buy button closes the sheet and hands off to the billing view model's purchase flow.
 */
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
import privatia.instadownloader.subscriptions.viewmodel.BillingViewModel;
import privatia.instadownloader.subscriptions.viewmodel.SubscriptionStatusViewModel;
import privatia.instadownloader.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PaidVersionSheet extends BottomSheetDialogFragment {

    public static PaidVersionSheet newInstance() {
        PaidVersionSheet f = new PaidVersionSheet();
        return f;
    }

    /**
     * Both view models are read from MainActivity in onCreate, and onCreateView uses them
     * directly, so the sheet must be shown from a MainActivity.
     */
    private BillingViewModel subscriptionManager;
    private SubscriptionStatusViewModel subscriptionViewModel;

    public PaidVersionSheet() {
        new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per instance and later calls return it unchanged, so the
        // observers below are registered only once.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.bottom_paid_version, container, false);

        skuDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.rlSkuDetails);
        skuPriceText = (AppCompatTextView) rootView.findViewById(R.id.ftSkuPrice);

        alreadyActiveLayout = (LinearLayout) rootView.findViewById(R.id.flAlreadyActive);
        billingUnavailableLayout = (FrameLayout) rootView.findViewById(R.id.flBillingNotAvailable);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoading);

        // Starting state: billing unavailable is visible and the other panels are hidden until an
        // observer reports loading, purchases or product details.
        skuDetailsLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.GONE);
        billingUnavailableLayout.setVisibility(View.VISIBLE);
        alreadyActiveLayout.setVisibility(View.GONE);

        buyButton = (Button) rootView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the purchase flow starts; the flow itself is
                // carried by the billing view model, not by this fragment.
                dismiss();
                subscriptionManager.launchPurchaseFlow();
            }
        });

        // The observers use the fragment itself as lifecycle owner, so they stay active until the
        // fragment is destroyed. A true loading value shows the spinner and hides the details and
        // active panels. False or null changes nothing, and the billing-unavailable panel is left
        // as it was.
        subscriptionViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSubscribed) {
                if (isSubscribed != null && isSubscribed) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    skuDetailsLayout.setVisibility(View.INVISIBLE);
                    alreadyActiveLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        subscriptionViewModel.getSubscriptions().observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // Null or empty purchase lists are ignored. The loop stops at the first active
                // purchase, so [inactive, active] ends with isActive true after two checks. If no
                // purchase is active, the product details are offered instead.
                if (purchases != null && purchases.size() > 0) {
                    loadingLayout.setVisibility(View.GONE);
                    billingUnavailableLayout.setVisibility(View.GONE);

                    boolean isActive = false;
                    for (Purchase p : purchases) {
                        isActive = BillingHelper.isActiveSubscription(p);
                        if (isActive) break;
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

        subscriptionManager.getSkuDetails().observe(this, new Observer<List<i_2>>() {
            @Override
            public void onChanged(List<i_2> skuDetailsList) {
                // A non-empty list shows the details panel with the text from its first entry and
                // hides every other panel, including already-active. If this emits after the
                // purchase observer, it replaces that panel.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view models are read before super.onCreate. If the activity is null, both fields
        // stay null.
        activity = (MainActivity) getActivity();
        if (activity != null) {
            subscriptionManager = activity.getSubscriptionActionViewModel();
            subscriptionViewModel = activity.getSubscriptionStatusViewModel();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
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
