/*
 * Suggests installing one fixed companion package from the app store, using the same timing rules
 * as RatingPrompt. suggestAppIfNeeded returns false when that package is already installed or a
 * stored flag is set. It seeds a suggestion timestamp on the first call and shows the dialog once
 * at least three launches are counted and a day has passed. Building the dialog resets that
 * timestamp to the current time, so later suggestions are spaced at least a day apart.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

/**
 * Show suggestion to install IV application for save the whatsapp status
 */
public class SuggestionPrompt {

    private static final String TAG = "SuggestionPrompt";

    private static void showSuggestionDialog(final Context context) {
        // A non-null context must be an Activity, otherwise the cast throws ClassCastException.
        if (context == null) return;
        Activity activity = (Activity) context;
        if (activity.isFinishing() || !activity.hasWindowFocus()) return;

        // The time is recorded before the dialog is built, so the one-day wait restarts even when
        // the final focus check skips showing it.
        AppMain.getInstance().getPreferences().edit().putLong("last_app_suggesion", System.currentTimeMillis()).apply();
        MaterialDialog.Builder builder = AppUtils.createStyledDialog(activity);
        builder.title(R.string.app_suggestion_dialog_title);
        View view = activity.getLayoutInflater().inflate(R.layout.view_app_suggesion, null);
        AppCompatTextView txtAppSuggesionText = view.findViewById(R.id.txtAppSuggesionText);
        txtAppSuggesionText.setText(context.getText(R.string.app_suggession_text));
        // Passing false means the custom view is not wrapped in a scroll view.
        builder.customView(view, false);

        builder.positiveText(context.getString(R.string.check));
        // The negative button has no callback, so "later" only closes the dialog. The timestamp
        // written above already pushes the next suggestion back by a day.
        builder.negativeText(context.getString(R.string.later));

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent suggestAppIntent = new Intent(Intent.ACTION_VIEW);
                suggestAppIntent.setData(Uri.parse("market://details?id=whatsappstory.statussaver.ivstatussaverforwhatsapp"));
                // with no app store installed there is nothing to open
                try {
                    context.startActivity(suggestAppIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        if (activity.hasWindowFocus())
            builder.show();
    }

    public static boolean suggestAppIfNeeded(Context context) {
        // The install check comes first, so an installed package suppresses the dialog whatever
        // the launch count or elapsed time.
        boolean isInstalled = AppUtils.isStatusSaverInstalled(context.getPackageManager());
        if (isInstalled) {
            Log.d(TAG, "suggestApp: IV Saver for Insta is Available");
            return false;
        }

        // canSuggestApp is only read in this class. While it is true, no suggestion is made.
        if (AppMain.getInstance().getPreferences().getBoolean("canSuggestApp", false))
            return false;

        long appLaunchCount = AppMain.getInstance().getPreferences().getLong("launch_count", 0);
        long lastSuggestionTime = AppMain.getInstance().getPreferences().getLong("last_app_suggesion", 0);

        if (lastSuggestionTime == 0) {
            lastSuggestionTime = System.currentTimeMillis();
            AppMain.getInstance().getPreferences().edit().putLong("last_app_suggesion", lastSuggestionTime).apply();
        }

        // As in RatingPrompt, this needs launch_count of at least 3 and 86,400,000 ms elapsed
        // since the stored time. The caller gets true even if showSuggestionDialog returns early
        // without showing anything.
        if (appLaunchCount >= 3 && System.currentTimeMillis() >= lastSuggestionTime + (1000 * 60 * 60 * 24)) {
            showSuggestionDialog(context);
            return true;
        }

        return false;
    }
}
