/*
 * Language picker shown during onboarding. A RecyclerView backed by LanguageAdapter is scrolled to
 * the current selection. The floating button saves the chosen language code and a
 * language-selected flag, then moves on. If the policy is not approved it goes to
 * TermsConditionActivity. If "firstOpen" is still true (the default), it goes to TutorialActivity.
 * Otherwise it goes to MainActivity. The picker then finishes, so back does not return to it.
 */
package privatia.instadownloader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AppConstants;
import app.util.LocaleHelper;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.profiles.LanguageAdapter;
import privatia.instadownloader.ui.tutorial.TutorialActivity;

public class SelectLanguageActivity extends AppCompatActivity {

    private static final String TAG = SelectLanguageActivity.class.getSimpleName();
    private RecyclerView languageList;
    private LanguageAdapter languageAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the persisted locale makes this screen's resources use
        // the saved language.
        super.attachBaseContext(LocaleHelper.getPersistedContext(newBase));
    }

    /**
     * Throws a RuntimeException whenever it is called. The public (View) signature is the form a
     * layout onClick attribute can target.
     */
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        this.getSupportActionBar().hide();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        languageList = (RecyclerView) findViewById(R.id.selection_list);

        languageList.setLayoutManager(linearLayoutManager);
        languageList.addItemDecoration(dividerItemDecoration);

        languageAdapter = new LanguageAdapter();

        languageList.setAdapter(languageAdapter);
        // Scrolls so the currently selected language is visible when the screen opens.
        languageList.scrollToPosition(languageAdapter.getSelectedPosition());
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are two separate edits, each written with apply. Both values land in the
                // same preferences that the later screens read.
                AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.languageSelectedKey, true).apply();
                AppMain.getInstance().getPreferences().edit().putString(AppConstants.selectedLanguageKey, languageAdapter.getSelectedLanguage().getCode()).apply();

                Intent intent;
                if (!AppMain.getInstance().getPreferences().getBoolean(AppConstants.policyApprovedKey, false)) {
                    Log.d(TAG, "onClick: isApprovePrivacyPolicy is true");
                    intent = new Intent(SelectLanguageActivity.this, TermsConditionActivity.class);
                } else if (AppMain.getInstance().getPreferences().getBoolean("firstOpen", true)) {
                    Log.d(TAG, "onClick: IS_FIRST_TIME_OPEN is true");
                    intent = new Intent(SelectLanguageActivity.this, TutorialActivity.class);
                } else {
                    intent = new Intent(SelectLanguageActivity.this, MainActivity.class);
                }
                startActivity(intent);
                // Finishing removes the picker from the back stack once the next screen has been
                // started.
                SelectLanguageActivity.this.finish();
            }
        });
    }
}
