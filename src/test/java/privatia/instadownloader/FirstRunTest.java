/*
 * Drives a first launch from the language list through the terms screen and the tutorial into
 * MainActivity, checking after each tap the preference it should have stored and the activity
 * AppHost.follow reaches next. The preferences come from AppMain once and are re-read after each
 * step. The terms accept only counts once its checkbox is ticked. A second launch at the end
 * checks that the stored flags skip the whole sequence.
 */
package privatia.instadownloader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConstants;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.SelectLanguageActivity;
import privatia.instadownloader.ui.TermsConditionActivity;
import privatia.instadownloader.ui.profiles.LanguageAdapter;
import privatia.instadownloader.ui.tutorial.TutorialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunGoesFromLanguageThroughTermsAndTutorialToMainThenStraightToMain() throws Exception {
        SharedPreferences prefs = AppMain.getInstance().getPreferences();

        Activity shown = AppHost.launch();
        assertTrue(shown instanceof SelectLanguageActivity);
        RecyclerView list = shown.findViewById(R.id.selection_list);
        // The list must hold 37 languages, with English already selected before any tap.
        assertEquals(37, list.getAdapter().getItemCount());
        assertEquals("en", ((LanguageAdapter) list.getAdapter()).getSelectedLanguage().getCode());

        // The fab confirms the preselected language; both the selected flag and the code "en" must
        // be stored before the next screen is followed.
        shown.findViewById(R.id.fab).performClick();
        assertTrue(prefs.getBoolean(AppConstants.languageSelectedKey, false));
        assertEquals("en", prefs.getString(AppConstants.selectedLanguageKey, null));
        shown = AppHost.follow(shown);
        assertTrue(shown instanceof TermsConditionActivity);

        // Accepting with the checkbox unticked must only toast a reminder: the screen stays open
        // and the approval flag stays false.
        shown.findViewById(R.id.btnAccept).performClick();
        assertEquals(shown.getString(R.string.read_accept_toast_message), ShadowToast.getTextOfLatestToast());
        assertFalse(shown.isFinishing());
        assertFalse(prefs.getBoolean(AppConstants.policyApprovedKey, false));

        ((CheckBox) shown.findViewById(R.id.chkAccept)).setChecked(true);
        shown.findViewById(R.id.btnAccept).performClick();
        assertTrue(prefs.getBoolean(AppConstants.policyApprovedKey, false));
        shown = AppHost.follow(shown);
        assertTrue(shown instanceof TutorialActivity);
        // The tutorial must show its video view and play frame, and its steps text must include
        // the first step's description.
        assertTrue(shown.findViewById(R.id.videoView).isShown());
        assertTrue(shown.findViewById(R.id.frmPlay).isShown());
        CharSequence steps = ((android.widget.TextView) shown.findViewById(R.id.txt_steps)).getText();
        assertTrue(steps.toString().contains(shown.getString(R.string.step_one_desc)));

        shown.findViewById(R.id.btnLetsGo).performClick();
        // Read with default true, so a missing key fails the check; only a stored false passes.
        assertFalse(prefs.getBoolean("firstOpen", true));
        shown = AppHost.follow(shown);
        assertTrue(shown instanceof MainActivity);
        assertFalse(shown.isFinishing());

        // With every flag now stored, a fresh launch goes straight to MainActivity.
        assertTrue(AppHost.launch() instanceof MainActivity);
    }
}
