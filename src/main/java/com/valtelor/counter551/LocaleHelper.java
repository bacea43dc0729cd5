package com.valtelor.counter551;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Loads the resources in the language stored by PrefManager, "en" or "ru". Until consent is
 * given nothing is stored yet, and the consent screen picks the language from the device's own.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        PrefManager prefManager = PrefManager.init(context);
        if (!prefManager.IsConsentGiven()) {
            return context;
        }
        return setLocale(context, prefManager.getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
