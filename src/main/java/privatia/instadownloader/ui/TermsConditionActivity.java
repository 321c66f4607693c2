/*
 * Terms screen that turns two phrases of its text into tappable links and makes continuing depend
 * on a checkbox. Each link opens a URL from string resources in a browser through ACTION_VIEW.
 * Accepting stores the policy-approved flag, then opens TutorialActivity while "firstOpen" is true
 * (the default) or MainActivity otherwise, and finishes. Tapping accept unchecked shows a centred
 * long toast instead. Back is swallowed, so leaving forward needs the checkbox.
 */
package privatia.instadownloader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import app.util.AppConstants;
import app.util.LocaleHelper;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.tutorial.TutorialActivity;

public class TermsConditionActivity extends AppCompatActivity {

    public static final String TAG = TermsConditionActivity.class.getSimpleName();
    private AppCompatTextView termsText;
    private AppCompatButton acceptButton;
    private AppCompatCheckBox acceptCheckBox;
    /**
     * Opens the terms link. updateDrawState removes the underline and uses R.color.floating_action
     * for the link text.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            String uri = getString(R.string.terms_conditions_link);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // This is set after super.updateDrawState so it overrides the default link underline.
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(TermsConditionActivity.this, R.color.floating_action));
        }
    };
    /**
     * Same behaviour as termsSpan, but for the privacy policy link.
     */
    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            String uri = getString(R.string.privacy_policy_link);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(TermsConditionActivity.this, R.color.floating_action));
        }
    };

    /**
     * For each i, finds the first occurrence of phrases[i] in the text and sets clickableSpans[i] on it.
     * The arrays are matched by index, so clickableSpans must be at least as long as phrases. Example: in
     * "Read Terms here", "Terms" is at 5, so the span covers [5, 10). A phrase not found gives
     * indexOf -1, and setSpan then throws.
     */
    private void linkifyText(AppCompatTextView textView, String[] phrases, String[] links, ClickableSpan[] clickableSpans) {
        // The plain String is only used for index searches. The SpannableString wraps the original
        // CharSequence so any existing styling is carried over.
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(textView.getText());
        for (int i = 0; i < phrases.length; i++) {
            String phrase = phrases[i];
            int start = text.indexOf(phrase);
            spannable.setSpan(clickableSpans[i], start, start + phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the spans are drawn but do not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // With BufferType.SPANNABLE the TextView keeps the spans instead of flattening them to
        // plain text.
        textView.setText(spannable, AppCompatTextView.BufferType.SPANNABLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.getPersistedContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_condision);
        this.getSupportActionBar().hide();

        termsText = (AppCompatTextView) findViewById(R.id.txtTermsCondition);

        // If a translated phrase is missing from the text, setSpan throws before setText runs. The
        // screen then still opens, showing the layout text without links.
        try {
            linkifyText(termsText,
                    new String[]{getString(R.string.terms_condition_heighlight_text), getString(R.string.privacy_policy_heighlight_text)},
                    new String[]{getString(R.string.terms_conditions_link), getString(R.string.privacy_policy_link)},
                    new ClickableSpan[]{termsSpan, privacySpan});
        } catch (Exception e) {
            // The event records the selected language code, falling back to
            // AppConstants.defaultLanguage, and the exception message, so a broken translation can
            // be traced to its language.
            Answers.getInstance().logCustom(new CustomEvent("Terms & Conditions Make Text Link Error ").putCustomAttribute("Language Code", AppMain.getInstance().getPreferences().getString(AppConstants.selectedLanguageKey, AppConstants.defaultLanguage)).putCustomAttribute("error log", e.getMessage()));
        }

        acceptButton = (AppCompatButton) findViewById(R.id.btnAccept);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // acceptCheckBox is assigned further down in onCreate. Clicks only arrive after
                // onCreate returns, so the field is set by then.
                if (acceptCheckBox.isChecked()) {
                    AppMain.getInstance().getPreferences().edit().putBoolean(AppConstants.policyApprovedKey, true).apply();

                    if (AppMain.getInstance().getPreferences().getBoolean("firstOpen", true)) {
                        Log.d(TAG, "onClick: IS_FIRST_TIME_OPEN is true");
                        startActivity(new Intent(TermsConditionActivity.this, TutorialActivity.class));
                    } else {
                        Log.d(TAG, "onClick: IS_FIRST_TIME_OPEN is false");
                        startActivity(new Intent(TermsConditionActivity.this, MainActivity.class));
                    }

                    // Finishing keeps the terms screen out of the back stack after acceptance.
                    TermsConditionActivity.this.finish();

                } else {
                    Toast toast = Toast.makeText(TermsConditionActivity.this, getString(R.string.read_accept_toast_message), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        acceptCheckBox = (AppCompatCheckBox) findViewById(R.id.chkAccept);
    }

    @Override
    public void onBackPressed() {
        // back press is disabled
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
