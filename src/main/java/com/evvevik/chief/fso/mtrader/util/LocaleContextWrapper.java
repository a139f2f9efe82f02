/*
 * Builds a context whose resources use the app's chosen language, reduced to traditional Chinese,
 * simplified Chinese or English.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import com.evvevik.chief.fso.mtrader.language.LocaleManager;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrapWithLocale(final Context context) {
        Locale locale;
        // getLanguage must not return null, since equals is called on its result.
        final String language = LocaleManager.getInstance().getLanguage();
        if (language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        // Writing the chosen locale back replaces any unrecognized stored language with English
        // for later reads.
        LocaleManager.getInstance().setLanguage(locale.toString());
        Context contextWrapper = context;
        // Only API 24 and later get a locale-specific configuration context; older versions wrap
        // the given context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            contextWrapper = context.createConfigurationContext(configuration);
        }

        return new LocaleContextWrapper(contextWrapper);
    }
}
