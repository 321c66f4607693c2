/*
 * Decides when to ask the user to rate the app and shows the dialog. The decision uses three
 * preference values: a done flag, a reminder timestamp that is seeded on the first call, and a
 * launch count that this class only reads. The dialog appears once at least three launches are
 * counted and a day has passed since the timestamp. Accepting sets the done flag and opens the
 * store page. Choosing "remind later" moves the timestamp one day ahead.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

public class RatingPrompt {

    static {
        // Runs once when the class loads, so the application instance must exist before this class
        // is first used.
        AppMain.getInstance().getString(R.string.app_name);
    }

    /**
     * From API 24, FROM_HTML_MODE_LEGACY keeps the same parsing behaviour as the older call used
     * on earlier releases.
     */
    private static Spanned toSpanned(String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(htmlString);
    }

    public static boolean showRatingIfNeeded(Context context) {
        if (AppMain.getInstance().getPreferences().getBoolean("Key_canshowrating", false))
            return false;

        Long timeReminded = AppMain.getInstance().getPreferences().getLong("Key_lasttimeremind", 0);

        // The first call only records the current time as the starting point. Because of the
        // one-day rule, the dialog cannot appear until at least 24 hours after that first call.
        if (timeReminded == 0) {
            timeReminded = System.currentTimeMillis();
            AppMain.getInstance().getPreferences().edit().putLong("Key_lasttimeremind", timeReminded).apply();
        }

        long launchCount = AppMain.getInstance().getPreferences().getLong("launch_count", 0);

        // 1000*60*60*24 is 86,400,000 ms, which fits in an int. If the timestamp was seeded at
        // time T and the launch count is 3, the dialog is shown on a call at or after T +
        // 86,400,000.
        if ((launchCount >= 3) && (System.currentTimeMillis() >= timeReminded + (1000 * 60 * 60 * 24))) {
            showRatingDialog(context);
            return true;
        }
        return false;
    }

    private static void showRatingDialog(final Context context) {
        Activity activity = (Activity) context;

        // Returns silently if the activity is finishing or lacks focus. In that case nothing is
        // recorded, yet showRatingIfNeeded still returns true.
        if (activity == null || activity.isFinishing() || !activity.hasWindowFocus()) return;

        // last_app_rater is written here but never read in this class.
        AppMain.getInstance().getPreferences().edit().putLong("last_app_rater", System.currentTimeMillis()).apply();

        MaterialDialog.Builder builder = AppUtils.createStyledDialog(activity);
        builder.title(R.string.rating_app_title);
        builder.content(toSpanned("<font color='#4C4C4C'>" + context.getString(R.string.rating_app_mess) + "</font>"));
        builder.positiveText(R.string.rate_now);
        builder.negativeText(R.string.remind_later);
        builder.cancelable(true);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                try {
                    // The done flag is set before the store is opened, so the prompt stays off
                    // even if no app can handle the link. That failure is caught and ignored.
                    AppMain.getInstance().getPreferences().edit().putBoolean("Key_canshowrating", true).apply();
                    Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
                    ratingIntent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));
                    context.startActivity(ratingIntent);
                } catch (Exception ex) {
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Stores now plus one day, and showRatingIfNeeded adds another day on top. After
                // "remind later" the next prompt therefore waits at least 48 hours.
                AppMain.getInstance().getPreferences().edit().putLong("Key_lasttimeremind", System.currentTimeMillis() + (1000 * 60 * 60 * 24)).apply();
            }
        });

        // Focus is checked a second time just before showing, so the dialog may be built but never
        // shown.
        if (activity.hasWindowFocus())
            builder.show();
    }
}
