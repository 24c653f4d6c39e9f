package com.selnovo.utils;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's locale and re-applies it to the resources when the configuration changes.
 */
public class LocaleUtils {

    private static Locale sLocale;

    /**
     * Stores the locale and makes it the JVM default. A null locale is ignored.
     */
    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    /**
     * Puts the stored locale into a copy of the given configuration and applies it to the
     * resources of the wrapper. Nothing happens until setLocale has been called.
     */
    public static void updateConfig(ContextWrapper wrapper, Configuration configuration) {
        if (sLocale != null) {
            Configuration config = new Configuration(configuration);
            config.setLocale(sLocale);
            Resources res = wrapper.getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
