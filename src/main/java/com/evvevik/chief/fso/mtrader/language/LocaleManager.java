/*
 * Keeps one app-wide language setting and applies it. The language string picks a Java default
 * Locale, replaces the default Typeface fonts by reflection with fonts loaded from the app assets,
 * and pushes the locale into the Context's resource configuration. init must run first, because
 * applyLocale reads the stored Context and language, and both start null. getLanguageType later
 * reads back the default Locale that applyLocale set, and other classes use its 0/1/2 result to
 * choose which localized name to show.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Locale;

public class LocaleManager {

    private static final LocaleManager instance = new LocaleManager();

    private int languageType;
    private String language = null;
    private Context context = null;
    /**
     * One Configuration object is reused across calls, and each applyLocale overwrites its locale
     * and font scale.
     */
    private Configuration configuration = new Configuration();

    private LocaleManager() {

    }

    public static LocaleManager getInstance() {
        return instance;
    }


    /**
     * Stores the string and reapplies it at once, so init must already have supplied a Context.
     */
    public void setLanguage(String language) {
        this.language = language;
        applyLocale();
    }

    public String getLanguage() {
        return this.language;
    }


    public void applyLocale() {
        Locale selectedLocale;
        // Matching uses the exact Locale.toString form: "zh_TW" selects traditional Chinese,
        // "zh_CN" selects simplified Chinese, and any other value, such as "fr" or "en", falls
        // through to English.
        if (this.language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            selectedLocale = Locale.TRADITIONAL_CHINESE;
        } else if (this.language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            selectedLocale = Locale.SIMPLIFIED_CHINESE;
        } else {
            Locale.setDefault(Locale.ENGLISH);
            selectedLocale = Locale.ENGLISH;
        }

        // Font choice uses a separate test: only "en" gets the Roboto Condensed set. So a value
        // like "fr" gets the English locale but the DroidSansFallback fonts.
        if (this.language.equals(Locale.ENGLISH.toString())) {
            try {

                Typeface typefaceDefaultRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                Typeface typefaceDefaultItalic = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
                Typeface typefaceDefaultBold = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                Typeface typefaceDefaultBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");

                // Overwrites Typeface's static DEFAULT, DEFAULT_BOLD and sDefaults fields through
                // reflection. Any failure, such as a missing asset or field, is printed, and the
                // locale is still applied below.
                Field defaultField = Typeface.class.getDeclaredField("DEFAULT");
                defaultField.setAccessible(true);
                defaultField.set(null, typefaceDefaultRegular);

                Field defaultBoldField = Typeface.class.getDeclaredField("DEFAULT_BOLD");
                defaultBoldField.setAccessible(true);
                defaultBoldField.set(null, typefaceDefaultBold);

                Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
                sDefaults.setAccessible(true);
                // The array order is regular, bold, italic, bold italic, matching the Typeface
                // style values 0 to 3.
                sDefaults.set(null, new Typeface[]{
                        typefaceDefaultRegular,
                        typefaceDefaultBold,
                        typefaceDefaultItalic,
                        typefaceDefaultBoldItalic
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // All four styles load the same file, so bold and italic text in this branch uses
                // one face.
                Typeface typefaceDefaultRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface typefaceDefaultItalic = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface typefaceDefaultBold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface typefaceDefaultBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");

                Field defaultField = Typeface.class.getDeclaredField("DEFAULT");
                defaultField.setAccessible(true);
                defaultField.set(null, typefaceDefaultRegular);

                Field defaultBoldField = Typeface.class.getDeclaredField("DEFAULT_BOLD");
                defaultBoldField.setAccessible(true);
                defaultBoldField.set(null, typefaceDefaultBold);

                Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
                sDefaults.setAccessible(true);
                sDefaults.set(null, new Typeface[]{
                        typefaceDefaultRegular,
                        typefaceDefaultBold,
                        typefaceDefaultItalic,
                        typefaceDefaultBoldItalic
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        configuration.locale = selectedLocale;
        configuration.setLocale(selectedLocale);
        // Resets font scale to 1.0 on every call, ignoring the system text size for the resources
        // updated here.
        configuration.fontScale = 1.0f;

        // updateConfiguration changes the stored Context's Resources in place, so later string
        // lookups through it follow the new locale.
        context.getResources().updateConfiguration(configuration, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(configuration);
        }
    }

    /**
     * Must be called before setLanguage or applyLocale. A null language throws
     * NullPointerException at applyLocale's first equals call.
     */
    public void init(Context context, String language) {
        this.context = context;
        this.language = language;
        applyLocale();
    }

    // 1: traditional Chinese, 2: simplified Chinese, 0: English
    public int getLanguageType() {

        // Any locale whose country is "HK" also counts as traditional Chinese: zh_HK or en_HK
        // gives 1, zh_CN gives 2, and anything else, including zh_SG, gives 0.
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || "HK".equals(Locale.getDefault().getCountry())) {
            languageType = 1;
        } else {
            if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                languageType = 2;

            } else {
                languageType = 0;

            }

        }
        return languageType;
    }
}
