/*
 * Holds the preference key names, the default language code, a permission list and an API-level
 * flag that other utilities read. Each key string is the name under which a value is saved, so
 * renaming one strands values already stored under the old name.
 */
package app.util;

import android.Manifest;
import android.os.Build;

public class AppConstants {
    public static String firstDownloadKey = "isFirstDownload";
    public static String mainActivityRunningKey = "isMainActivityRunning";
    public static String policyApprovedKey = "isPolicyApproved";
    public static String languageSelectedKey = "isLanguageSelected";
    /**
     * LocaleHelper saves and reads the chosen language code under this key, and falls back to
     * defaultLanguage when nothing has been saved.
     */
    public static String selectedLanguageKey = "selectedLanguageCode";
    public static String defaultLanguage = "en";

    // Permissions required by the app
    public static final String[] requiredPermissions = {Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.INTERNET };

    // API versions for which the features apply
    public static final boolean isApi11OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    // Reads the platform version; the results are not used
    static {
        int sdkVersion = Build.VERSION.SDK_INT;
        int sdkVersionSecond = Build.VERSION.SDK_INT;
        int sdkVersionThird = Build.VERSION.SDK_INT;
        int sdkVersionFourth = Build.VERSION.SDK_INT;
    }

}
