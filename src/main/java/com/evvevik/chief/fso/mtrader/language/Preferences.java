/*
 * Thin wrappers over Android SharedPreferences. Each call opens the named file in private mode
 * (0), then either reads one typed value or writes one and commits it synchronously.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;

    }

    public void putBoolean(Context context, String PREF_NAME, String KEY, boolean VALUE) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 0).edit();
        editor.putBoolean(KEY, VALUE);
        // commit blocks until the value is written, and its boolean result is not checked.
        editor.commit();
    }

    /**
     * Throws ClassCastException if the key holds a value that is not a boolean.
     */
    public boolean getBoolean2(Context context, String PREF_NAME, String KEY, boolean defaultValue) throws ClassCastException {
        return context.getSharedPreferences(PREF_NAME, 0).getBoolean(KEY, defaultValue);
    }


    /**
     * A null defaultValue is unboxed for getInt and throws NullPointerException.
     */
    public Integer getInteger(Context context, String PREF_NAME, String KEY, Integer defaultValue) throws ClassCastException {
        return context.getSharedPreferences(PREF_NAME, 0).getInt(KEY, defaultValue);
    }

    public void putInteger(Context context, String PREF_NAME, String KEY, Integer VALUE) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 0).edit();
        editor.putInt(KEY, VALUE);
        editor.commit();
    }


    /**
     * Returns defaultValue when the key is absent.
     */
    public String getString(Context context, String PREF_NAME, String KEY, String defaultValue) throws ClassCastException {
        return context.getSharedPreferences(PREF_NAME, 0).getString(KEY, defaultValue);
    }

    /**
     * A null VALUE removes the key, as SharedPreferences.Editor.putString defines.
     */
    public void putString(Context context, String PREF_NAME, String KEY, String VALUE) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, 0).edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

}
