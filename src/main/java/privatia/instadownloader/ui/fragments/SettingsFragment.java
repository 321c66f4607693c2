/*
 * Builds the app's settings screen from R.xml.options and saves its values in the shared
 * preferences file named "Options". onCreate looks up each entry by key and attaches a click or
 * change listener. These listeners open system or external screens, send a share or email intent,
 * start the tutorial, or call into the host activity. The code casts the host to DownloadListener,
 * Refreshable and MainActivity, so the activity has to be all three. The notification entries
 * shown depend on the Android version. The "directGallery" checkbox accepts a change only when the
 * host's subscription view model reports an active purchase.
 */
package privatia.instadownloader.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import app.model.Purchase;
import app.util.DownloadListener;
import app.util.Refreshable;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.tutorial.TutorialActivity;
import privatia.instadownloader.ui.view.MyCheckBoxPreference;
import privatia.instadownloader.ui.view.MyPreference;
import privatia.instadownloader.ui.view.MyPreferenceCategory;

import java.util.List;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Log tag, read by the checkbox listener through getLogTag.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }

    public SettingsFragment() {
    }

    /**
     * Sends the user to purchasing by calling the host's showRemoveAdsDialog through the DownloadListener cast.
     */
    private void openPurchaseScreen() {
        ((DownloadListener) getActivity()).showRemoveAdsDialog();
    }

    /**
     * Long toast centred on screen. Used when no email app can take the feedback intent.
     */
    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before addPreferencesFromResource, so the XML entries read and
        // write "Options" rather than the default preferences file.
        getPreferenceManager().setSharedPreferencesName("Options");
        addPreferencesFromResource(R.xml.options);

        PreferenceScreen prefs = (PreferenceScreen) findPreference("prefrencescreen");
        // Every lookup below is cast to the custom preference types, so each key in the XML must
        // map to an entry of that type.
        MyPreferenceCategory notiPrefcat = (MyPreferenceCategory) findPreference("noti");
        final MyCheckBoxPreference soundPref = (MyCheckBoxPreference) findPreference("notificationSound");
        final MyCheckBoxPreference vibratePref = (MyCheckBoxPreference) findPreference("notificationVibrate");
        // This entry opens the system settings page for one notification channel.
        final MyPreference oreoNoticePref = (MyPreference) findPreference("oreo_notification");
        oreoNoticePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The runtime check guards the O-only settings action. On older versions the click
                // does nothing but still returns true.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    // The channel id string selects which channel's settings page the system
                    // opens.
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "main_service_notification");
                    startActivity(intent);
                }
                return true;
            }
        });
        // From Android O the sound and vibrate checkboxes are removed and only the
        // channel-settings entry stays. Below O, that entry is removed and the two checkboxes
        // stay.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notiPrefcat.removePreference(soundPref);
            notiPrefcat.removePreference(vibratePref);
        } else {
            notiPrefcat.removePreference(oreoNoticePref);
        }

        MyPreference sharePref = (MyPreference) findPreference("shareapp");
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                // Sends the share message as plain text through a chooser, so the user picks the
                // target app each time.
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_app_message));
                intent.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.share_via)));
                return true;
            }
        });
        MyPreference feedbackPref = (MyPreference) findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_SENDTO); // only email apps should handle this
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[Insta-Downloader-Android]");
                // resolveActivity returns null when no app handles the mailto intent; in that case
                // a toast is shown instead of starting an activity.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.no_email_client));
                }
                return true;
            }
        });
        MyPreference how2usePref = (MyPreference) findPreference("how_to_use");
        how2usePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Starts the tutorial for a result with request code 5.
                startActivityForResult(new Intent(getActivity(), TutorialActivity.class), 5);
                return true;
            }
        });
        ((MyPreference) findPreference("follow_us")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("http://instagram.com/_u/app_account");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the package limits the intent to that one app. If the app is not
                // installed, startActivity throws ActivityNotFoundException, and the catch below
                // handles it.
                instagramIntent.setPackage("com.instagram.android");
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    // Instagram app is missing, open the profile in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/app_account")));
                }
                return true;
            }
        });
        ((MyPreference) findPreference("privacy")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://sites.example/view/app/home"));
                SettingsFragment.this.startActivity(i);
                // Returning false marks the click as not consumed. The same holds for the other
                // listeners below that return false.
                return false;

            }

        });
        MyPreferenceCategory subscriptionPrefCat = (MyPreferenceCategory) findPreference("subscription");
        ((MyPreference) findPreference("remove_ads")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Delegates to openPurchaseScreen, which needs the host to implement
                // DownloadListener.
                openPurchaseScreen();
                return false;
            }
        });
        ((MyPreference) findPreference("manage_subscription")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the store's subscription management page in whatever app handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                SettingsFragment.this.startActivity(intent);
                return false;
            }
        });
        MyPreferenceCategory otherPreferenceCategory = (MyPreferenceCategory) findPreference("other");
        Preference consentPref = (MyPreference) findPreference("consent");
        // The consent entry is taken out of the "other" category, so it does not appear on screen.
        otherPreferenceCategory.removePreference(consentPref);
        consentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        ((MyPreference) findPreference("language")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((Refreshable) getActivity()).refresh();
                return false;
            }
        });

        ((MyCheckBoxPreference) findPreference("directGallery")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(getLogTag(), "onPreferenceChange: "+ "newValue "+newValue);
                // getValue() can return null, which the size check below treats the same as an
                // empty list.
                List<Purchase> purchases = ((MainActivity) getActivity()).getSubscriptionStatusViewModel().getSubscriptions().getValue();
                boolean enableDownNow = false;
                if (purchases != null && purchases.size() > 0) {
                    // The loop stops at the first subscribed purchase. For [expired, active], the
                    // first pass gives false, the second gives true and breaks. An empty or null
                    // list leaves enableDownNow false.
                    for (Purchase purchase1 : purchases) {
                        enableDownNow = ((MainActivity) getActivity()).getSubscriptionStatusViewModel().isSubscribed(purchase1);

                        if (enableDownNow) {
                            break;
                        }
                    }
                }

                // Without an active purchase the change is refused and the purchase screen opens
                if (!enableDownNow) {
                    openPurchaseScreen();
                    // Returning false rejects the change, so the checkbox and its stored value
                    // stay as they were.
                    return false;
                }
                return true;

            }
        });


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // android.R.id.list is the ListView that PreferenceFragment inflates. Nested scrolling
        // lets it work inside a scrolling parent, and the null check skips this when no list is
        // found.
        ListView listView = view.findViewById(android.R.id.list);
        if (listView != null)
            ViewCompat.setNestedScrollingEnabled(listView, true);
    }
}
