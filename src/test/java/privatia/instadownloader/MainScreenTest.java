/*
 * Exercises MainActivity after the first run: the toolbar title, back handling inside the Gallery
 * tab, the Settings list, picking a language from the drawer, the drawer's one-time opening and
 * its share item, the rating prompt and the app suggestion dialog. Each test starts from the
 * preferences stored in pastFirstRun. Activities are built through AppHost.controller, so a test
 * can keep the controller to read the activity after a language change or to drive pause, stop and
 * destroy between launches.
 */
package privatia.instadownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.AppConstants;
import app.util.SuggestionPrompt;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.fragments.GalleryFragment;
import privatia.instadownloader.ui.fragments.LanguageFragment;
import privatia.instadownloader.ui.fragments.SettingsFragment;
import privatia.instadownloader.ui.profiles.LanguageAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static privatia.instadownloader.DownloadsTabTest.shown;

/** The main screen after the first run: tabs, settings, language, drawer and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The app's shared preferences: tests seed keys here before launching and read back what the
     * screen stored.
     */
    private SharedPreferences prefs;

    @Before
    public void pastFirstRun() {
        prefs = AppMain.getInstance().getPreferences();
        // commit writes synchronously, so the values are in place before MainActivity is created;
        // isDrawerVisible false keeps the drawer shut except in the test that turns it back on.
        prefs.edit().putBoolean(AppConstants.languageSelectedKey, true).putBoolean(AppConstants.policyApprovedKey, true)
                .putBoolean("firstOpen", false).putBoolean("isDrawerVisible", false).commit();
    }

    private ActivityController<? extends Activity> main() throws Exception {
        // Returns the controller, not the activity, so callers can reach later lifecycle steps and
        // the activity the controller holds afterwards.
        return AppHost.controller(new Intent(AppHost.app(), MainActivity.class));
    }

    /**
     * Selects a bottom tab as a tap would, then idles so its fragment transaction has run before
     * the caller checks.
     */
    private static void select(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        AppHost.idle();
    }

    /**
     * Runs a drawer item's action through the menu directly, without the drawer having to be open.
     */
    private static void drawerItem(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        AppHost.idle();
    }

    @Test
    public void galleryTabShowsAndBackPopsInsideTheTabBeforeLeaving() throws Exception {
        MainActivity activity = (MainActivity) main().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView title = null;
        // The title is taken as the last TextView among the toolbar's children; the loop looks at
        // every child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // assertSame needs the very Typeface object that ResourcesCompat returns for R.font.alger,
        // not just an equal one.
        assertSame(ResourcesCompat.getFont(activity, R.font.alger), title.getTypeface());

        select(activity, R.id.navigation_gallery);
        assertNotNull(shown(activity, GalleryFragment.class));

        // The language screen opened from the drawer sits over the Gallery tab: the first back
        // pops it and keeps the activity, and only the second back finishes it.
        drawerItem(activity, R.id.nav_language);
        assertNotNull(shown(activity, LanguageFragment.class));
        activity.onBackPressed();
        AppHost.idle();
        assertNotNull(shown(activity, GalleryFragment.class));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsListShowsItsPreferencesAndLanguageOpensTheLanguageList() throws Exception {
        MainActivity activity = (MainActivity) main().get();
        select(activity, R.id.navigation_options);
        // SettingsFragment is a framework fragment, so it is found through getFragmentManager, not
        // the support manager.
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.optionsContainer);
        ListView list = settings.getView().findViewById(android.R.id.list);
        // 3 categories; on O and later the channel link instead of sound / vibrate; consent removed
        assertEquals(13, list.getAdapter().getCount());
        // Index of the row whose preference key is "language"; stays -1 if no row has it.
        int language = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("language".equals(((Preference) list.getAdapter().getItem(i)).getKey())) language = i;
        }
        // Clicks that row by position, as a tap on the ListView would.
        list.performItemClick(null, language, 0);
        AppHost.idle();
        assertNotNull(shown(activity, LanguageFragment.class));
    }

    @Test
    public void choosingALanguageFromTheDrawerStoresItsCodeAndRecreatesTheScreen() throws Exception {
        ActivityController<? extends Activity> controller = main();
        MainActivity activity = (MainActivity) controller.get();
        drawerItem(activity, R.id.nav_language);
        LanguageFragment fragment = shown(activity, LanguageFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.selection_list);
        LanguageAdapter adapter = (LanguageAdapter) list.getAdapter();
        // French is found by its code instead of a fixed position, so the test does not depend on
        // list order.
        int french = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("fr".equals(adapter.languages.get(i).getCode())) french = i;
        }
        // Scrolls to the row so it gets a view holder; findViewHolderForAdapterPosition gives null
        // for rows not laid out.
        list.scrollToPosition(french);
        AppHost.idle();
        list.findViewHolderForAdapterPosition(french).itemView.findViewById(R.id.languageItem).performClick();
        fragment.getView().findViewById(R.id.fab).performClick();
        AppHost.idle();

        assertEquals("fr", prefs.getString(AppConstants.selectedLanguageKey, null));
        // The activity the controller holds after the change must report fr as its first locale.
        Activity recreated = controller.get();
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void drawerOpensByItselfOnTheFirstMainLaunchAndSharesTheApp() throws Exception {
        // Turning isDrawerVisible back on makes this launch count as the first main launch, when
        // the drawer opens by itself.
        prefs.edit().putBoolean("isDrawerVisible", true).commit();
        MainActivity activity = (MainActivity) main().get();
        // the opening slide runs as frames are drawn; the host draws none by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 1x1 bitmap is enough as the target: only the draw pass is needed, not its output.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        AppHost.idle();
        // The flag must be cleared, so later launches leave the drawer shut, and the drawer must
        // be open at the start edge.
        assertFalse(prefs.getBoolean("isDrawerVisible", true));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        drawerItem(activity, R.id.nav_share_app);
        // Share goes out as a chooser whose EXTRA_INTENT wraps the share intent, and that intent
        // carries the share message as its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Launches the main screen until its Downloads data has loaded; true when a dialog then shows. */
    private boolean launchAndLoadDownloads() throws Exception {
        // A one-element array, so the anonymous receiver can set a value the method reads after
        // waiting.
        final boolean[] loaded = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        };
        // Registered before the activity is created, so a broadcast sent while it starts is not
        // missed.
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(receiver, new IntentFilter("message_load_download_data"));
        ActivityController<? extends Activity> controller = main();
        controller.windowFocusChanged(true);
        AppHost.waitFor("downloads loaded", 10000, () -> loaded[0]);
        // Unregistered on each call, so every launch starts with its own receiver and flag.
        LocalBroadcastManager.getInstance(AppHost.app()).unregisterReceiver(receiver);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isShowing is checked as well, since the latest dialog may be one that is no longer
        // showing.
        boolean shown = dialog != null && dialog.isShowing();
        // Any dialog that is showing at this point must be the rating prompt, judged by its title.
        if (shown) assertEquals(controller.get().getString(R.string.rating_app_title),
                ((MaterialDialog) dialog).getTitleView().getText().toString());
        // Tears the activity down, so the next call counts as a separate launch.
        controller.pause().stop().destroy();
        return shown;
    }

    @Test
    public void ratingDialogShowsOnTheThirdLaunchADayAfterTheFirst() throws Exception {
        assertFalse(launchAndLoadDownloads());
        // 25 * 3600 * 1000 ms is 90,000,000 ms, a reminder stamp 25 hours back, past a one-day
        // gap.
        prefs.edit().putLong("Key_lasttimeremind", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // The second launch, a day after the first, still shows nothing and the third one does, so
        // the prompt needs both the elapsed day and a third launch.
        assertFalse(launchAndLoadDownloads());
        assertTrue(launchAndLoadDownloads());
    }

    @Test
    public void appSuggestionCheckWithNoAppStoreLeavesTheScreenRunning() throws Exception {
        ActivityController<? extends Activity> controller = main();
        controller.windowFocusChanged(true);
        // Seeds a launch count of 3 and a last suggestion 25 hours ago; with these values
        // suggestAppIfNeeded must return true and leave its dialog as the latest one.
        prefs.edit().putLong("launch_count", 3).putLong("last_app_suggesion", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertTrue(SuggestionPrompt.suggestAppIfNeeded(controller.get()));
        shadowOf(AppHost.app()).checkActivities(true);   // startActivity throws when no app takes the intent
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        assertFalse(controller.get().isFinishing());
    }
}
