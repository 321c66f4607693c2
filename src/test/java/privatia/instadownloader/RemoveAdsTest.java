/*
 * Tests the remove-ads subscription in MainActivity. For an unpaid user it checks ads and the
 * paid-version sheet at each pro limit. It also checks that a purchase is registered and lifts
 * those limits, and that the sheet shows the price and its Buy button starts the flow. setUp
 * clears the billing client and the subscription status server, signs out, turns interstitial fill
 * off and stores three posts. Each test then seeds billing before start launches MainActivity and
 * waits for the three-cell Downloads grid. The helpers reach the sheet through the drawer, the
 * direct-gallery setting through the Settings tab and the selection limit through the Downloads
 * grid.
 */
package privatia.instadownloader;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.InstaDataDao;
import app.model.Purchase;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.fragments.DownloadsSelectionFragment;
import privatia.instadownloader.ui.fragments.PaidVersionSheet;
import stubs.subscriptions.SubscriptionStatusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14–J16 and the pro checks of J7, J11: remove ads, the subscription status, ads, pro limits. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * The subscription SKU used for the stored row, the test purchase and the SKU details alike.
     */
    private static final String SKU = "remove_ads_yearly";

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingClient.clearForTests();
        SubscriptionStatusServer.getInstance().clearForTests();
        FirebaseAuth.getInstance().signOut();
        // Interstitials start with fill off, so none can load until a test turns fill on.
        InterstitialAd.fillForTests(false);
        // Three posts, so selecting all of them reaches past the unpaid selection count.
        DownloadsTabTest.storePosts("alice", "bob", "carol");
    }

    private void start() throws Exception {
        activity = (MainActivity) DownloadsTabTest.startMain().get();
        AppHost.waitFor("the Downloads grid", 10000,
                () -> DownloadsTabTest.gridCount(activity, DownloadsSelectionFragment.class) == 3);
    }

    private View ads() {
        return activity.findViewById(R.id.linearAdsContainer);
    }

    private PaidVersionSheet sheet() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A sheet counts only while added and not being removed, so one already dismissed is
            // not returned.
            if (fragment instanceof PaidVersionSheet && fragment.isAdded() && !fragment.isRemoving()) {
                return (PaidVersionSheet) fragment;
            }
        }
        return null;
    }

    private void closeSheet() {
        // Dismisses the sheet if there is one, then idles so the removal finishes before the next
        // check.
        if (sheet() != null) sheet().dismiss();
        AppHost.idle();
    }

    private PaidVersionSheet openSheetFromDrawer() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction must report that the remove-ads item ran an action.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0));
        AppHost.idle();
        assertNotNull(sheet());
        return sheet();
    }

    private static boolean shows(PaidVersionSheet sheet, int id) {
        return sheet.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps "save directly to gallery" in the Settings tab; returns whether it is on afterwards. */
    private boolean tapDirectGallery() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_options);
        AppHost.idle();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.optionsContainer);
        CheckBoxPreference directGallery = (CheckBoxPreference) settings.findPreference("directGallery");
        // Clicks the checkbox preference through its screen, as a tap in the list would.
        directGallery.performClick(settings.getPreferenceScreen());
        AppHost.idle();
        // Needs both the checkbox state and the stored value, so a toggle that ends off in either
        // counts as off.
        return directGallery.isChecked() && AppMain.getInstance().getPreferences().getBoolean("directGallery", false);
    }

    /** Long press on the first cell, then taps on the other two; returns the selection title. */
    private String selectAllThree() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_downloads);
        AppHost.idle();
        RecyclerView grid = DownloadsTabTest.grid(activity, DownloadsSelectionFragment.class);
        // The long press must be consumed to start selection; the two taps then add the other
        // cells.
        assertTrue(DownloadsTabTest.cell(grid, 0).performLongClick());
        DownloadsTabTest.cell(grid, 1).performClick();
        DownloadsTabTest.cell(grid, 2).performClick();
        AppHost.idle();
        // The selection title is read from the fragment's private actionMode field by reflection.
        androidx.appcompat.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(
                DownloadsTabTest.shown(activity, DownloadsSelectionFragment.class), "actionMode");
        return mode.getTitle().toString();
    }

    private static long lastInterstitial() {
        // 0 when no interstitial stamp has been stored.
        return AppMain.getInstance().getPreferences().getLong("last_full_screen", 0);
    }

    /** The stamp the app keeps of its last interstitial, as if shown that long ago. */
    private static void stampLastInterstitial(long ago) {
        // Stores the current time minus ago, e.g. 60000 gives a stamp one minute back.
        AppMain.getInstance().getPreferences().edit().putLong("last_full_screen", System.currentTimeMillis() - ago).commit();
    }

    @Test
    public void unpaidUserGetsAdsAndTheSheetAtEachProLimit() throws Exception {
        // a stored status and the pro setting left from an earlier subscription: billing now holds
        // nothing, so both are cleared
        AppMain.getInstance().getPreferences().edit().putBoolean("directGallery", true).commit();
        // A stored subscription row for SKU that billing no longer backs.
        InstaDataDao.addSubscriptions(Collections.singletonList(new Purchase(0, "{}", false, false, SKU, "old",
                true, true, 0L, false, false, false)));
        start();
        // Waits until the ads container shows and the stored subscriptions are empty; the
        // directGallery setting must then be false.
        AppHost.waitFor("the ads container", 10000, () -> ads().getVisibility() == View.VISIBLE
                && InstaDataDao.getSubscriptions().getValue().isEmpty());
        assertFalse(AppMain.getInstance().getPreferences().getBoolean("directGallery", true));

        // interstitial: not within 9 s of the unpaid status, then at most once per 90 s, and only
        // once an ad has loaded
        InterstitialAd.fillForTests(true);
        activity.showFullscreenAd();
        // Right after start, with fill on, no stamp is stored yet; after 9 s of main-looper time
        // the next call stores one.
        assertEquals(0, lastInterstitial());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        activity.showFullscreenAd();
        assertTrue(lastInterstitial() > 0);
        stampLastInterstitial(60000);
        activity.showFullscreenAd();
        // A stamp 60 s old must stay as set, within 1000 ms, while one 91 s old is replaced by the
        // current time once the next ad has loaded.
        assertEquals(System.currentTimeMillis() - 60000, lastInterstitial(), 1000);
        stampLastInterstitial(91000);
        AppHost.idle();   // the next ad loads
        activity.showFullscreenAd();
        assertEquals(System.currentTimeMillis(), lastInterstitial(), 1000);

        PaidVersionSheet sheet = openSheetFromDrawer();
        // With no SKU details offered, only the billing-not-available frame shows.
        assertTrue(shows(sheet, R.id.flBillingNotAvailable));
        assertFalse(shows(sheet, R.id.rlSkuDetails));
        assertFalse(shows(sheet, R.id.flAlreadyActive));
        closeSheet();

        // Unpaid, the tap must leave direct gallery off and open the sheet.
        assertFalse(tapDirectGallery());
        assertNotNull(sheet());
        closeSheet();

        // The title must read the count 2 after three cells were tapped, and the sheet must open.
        assertEquals(activity.getString(R.string.select_count_check, 2), selectAllThree());
        assertNotNull(sheet());
        closeSheet();
    }

    @Test
    public void purchaseIsRegisteredAndLiftsAdsAndLimits() throws Exception {
        // Puts SKU with token-1 into the billing client's purchases before the launch.
        BillingClient.addPurchaseForTests(BillingClient.SkuType.SUBS, new g_2(SKU, "token-1"));
        start();
        // Waits for exactly one stored row, active, with token-1, and for the ads container to be
        // gone.
        AppHost.waitFor("an active subscription", 10000, () -> {
            List<Purchase> rows = InstaDataDao.getSubscriptions().getValue();
            return rows.size() == 1 && rows.get(0).isActive() && "token-1".equals(rows.get(0).getPurchaseToken())
                    && ads().getVisibility() == View.GONE;
        });
        // The status server must hold token-1 as a quoted string.
        assertTrue(SubscriptionStatusServer.getInstance().fetchSubscriptionStatus().contains("\"token-1\""));
        // Unique work named updateData must be enqueued; only its first WorkInfo is checked.
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("updateData").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        PaidVersionSheet sheet = openSheetFromDrawer();
        // Paid, the sheet shows the already-active frame, direct gallery turns on with no sheet,
        // and all three cells are selected.
        assertTrue(shows(sheet, R.id.flAlreadyActive));
        assertFalse(shows(sheet, R.id.flBillingNotAvailable));
        closeSheet();

        assertTrue(tapDirectGallery());
        assertNull(sheet());

        assertEquals(activity.getString(R.string.select_count_check, 3), selectAllThree());
        assertNull(sheet());
    }

    @Test
    public void sheetOffersThePriceAndBuyStartsTheBillingFlow() throws Exception {
        // Offers SKU at the price text "4.99 EUR", which the sheet must show.
        BillingClient.addSkuDetailsForTests(BillingClient.SkuType.SUBS, new i_2(SKU, "4.99 EUR"));
        start();
        PaidVersionSheet sheet = openSheetFromDrawer();
        AppHost.waitFor("the price", 10000, () -> shows(sheet, R.id.rlSkuDetails));
        assertEquals("4.99 EUR", ((android.widget.TextView) sheet.getView().findViewById(R.id.ftSkuPrice)).getText().toString());
        assertFalse(shows(sheet, R.id.flBillingNotAvailable));

        // The log is cleared first, so only lines from the Buy tap are scanned; a BillingClient
        // line starting with launchBillingFlow shows the flow started, and the sheet must already
        // be gone.
        ShadowLog.clear();
        sheet.getView().findViewById(R.id.btnBuy).performClick();
        AppHost.idle();
        assertNull(sheet());
        boolean launched = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            launched |= item.msg.startsWith("launchBillingFlow");
        }
        assertTrue(launched);
    }
}
