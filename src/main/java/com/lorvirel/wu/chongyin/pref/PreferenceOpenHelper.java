/*
 * Wraps one named SharedPreferences file for subclasses, which build typed accessors on these
 * protected methods.
 */
package com.lorvirel.wu.chongyin.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以SharedPreferences保存键值
 */
public class PreferenceOpenHelper {
    private final SharedPreferences preferences;

    public PreferenceOpenHelper(Context context, String prefname) {
        // The application context keeps no Activity alive, and MODE_PRIVATE limits the file to
        // this app.
        preferences = context.getApplicationContext().getSharedPreferences(prefname, Context.MODE_PRIVATE);
    }

    protected void putString(String key, String value) {
        // apply writes to disk in the background, but a following getString already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    protected String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
