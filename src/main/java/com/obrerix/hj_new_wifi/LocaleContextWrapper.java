/*
 * Builds a Context whose configuration carries a given language, which setupActivity installs
 * through attachBaseContext; the static get and set helpers pick the locale API matching the
 * running Android version.
 */
package com.obrerix.hj_new_wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper  extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Changes the process-wide default Locale as a side effect, then from API 17 returns a wrapper
     * around a new configuration context; on older versions it updates the given context's
     * resources in place and wraps that.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getLocale(config);
        } else {
            getLocaleLegacy(config);
        }

        // Built from a language code alone, so no country or region is set.
        Locale newLocale = new Locale(language);
        Locale.setDefault(newLocale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocale(config, newLocale);
        } else {
            setLocaleLegacy(config, newLocale);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config){
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration config){
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }
}
