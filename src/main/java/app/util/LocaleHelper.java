/*
 * Applies a language code to a context and saves the code in preferences. getPersistedContext
 * reads the saved code, or the default language if none is saved, and passes it to setLocale.
 * setLocale saves the code, sets the JVM default locale and applies it to the context. From API 24
 * it returns a new configuration context. Earlier releases update the given context's resources in
 * place and return that same context.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import privatia.instadownloader.ui.AppMain;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Callers must use the returned context, because on API 24 and above the context passed in
     * keeps its old locale.
     */
    public static Context getPersistedContext(@NonNull Context context) {
        String language = AppMain.getInstance().getPreferences().getString(AppConstants.selectedLanguageKey, AppConstants.defaultLanguage);
        return setLocale(context, language);
    }

    /**
     * Saving selected language code into Shared preferences for later use
     */
    private static void persistLanguage(@NonNull Context context, @NonNull String languageCode) {
        AppMain.getInstance().getPreferences().edit().putString(AppConstants.selectedLanguageKey, languageCode).apply();
    }

    /**
     * Set locale for application
     *
     * @return Updated context
     */
    public static Context setLocale(@NonNull Context context, @NonNull String language) {
        // The code is saved before the configuration changes, so it stays stored even if applying
        // it fails.
        persistLanguage(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateConfigurationApi24(context, language);
        }

        return updateConfigurationLegacy(context, language);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateConfigurationApi24(@NonNull Context context, String language) {
        // The Locale constructor does not validate the code. An unknown code such as "xx" still
        // produces a locale, and resource lookup then falls back to the default resources.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    private static Context updateConfigurationLegacy(@NonNull Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // This changes the shared resources in place, so every holder of these resources sees the
        // new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

}
