/*
 * Produces a Context whose resources follow the language saved in preferences, or the current
 * default locale when no language change has been flagged. applySavedLocale reads the flag and the
 * language code from PreferenceStore and hands a Locale to applyLocale. applyLocale sets that
 * Locale as the process default, then either creates a new configuration context on Android 7.0
 * and later or updates the existing resources in place on older versions. Callers should use the
 * returned Context, because on newer versions the localized resources belong to it.
 */
package com.pelletix.pfizermedsredesign.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.util.Language;

import java.util.Locale;

public class LocaleHelper extends Language {

    public static Context applySavedLocale(Context context) {
        Context localizedContext = context;

        // The saved code is used only when this flag is true, and a missing code falls back to
        // "en". Otherwise the current default locale is reapplied.
        if ((boolean) PreferenceStore.getPreference("language_changed_flag", false)) {
            String lang = (String) PreferenceStore.getPreference("current_selected_lanugage_code", "en");
            Configuration config = localizedContext.getResources().getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList targetLocaleList = new LocaleList(new Locale(lang.toLowerCase()));
                config.setLocales(targetLocaleList);
                localizedContext = applyLocale(localizedContext, targetLocaleList.get(0));
            } else {
                localizedContext = applyLocale(localizedContext, new Locale(lang.toLowerCase()));
            }
        } else {
            localizedContext = applyLocale(localizedContext, Locale.getDefault());
        }

        return localizedContext;
    }

    // Apply locale to resources. Use modern API on >= Android 7.0 and fall back
    // to deprecated ones for older versions.
    private static Context applyLocale(Context base, Locale locale) {
        // Changing the JVM default means later Locale.getDefault() calls return this locale,
        // including the one in the no-flag branch of applySavedLocale on a later call.
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(base, locale);
        }

        return updateLegacyLocale(base, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context base, Locale locale) {
        Configuration config = base.getResources().getConfiguration();
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    private static Context updateLegacyLocale(Context base, Locale locale) {
        Resources resources = base.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;

        // noinspection deprecation
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return base;
    }

    protected LocaleHelper() {
        super(null, null);
    }
}
