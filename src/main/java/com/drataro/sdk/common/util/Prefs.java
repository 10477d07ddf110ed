/*
 * Thin wrapper over one private SharedPreferences file; every write is committed before it
 * returns.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drataro.sdk.IPMSConsts;

/**
 * The SDK's shared preferences (file "pref_pms"): pending read/click reports and small counters.
 */
public class Prefs {
    private final SharedPreferences prefs;

    public Prefs(Context context) {
        prefs = context.getSharedPreferences(IPMSConsts.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is written; its
        // boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    /** "" when missing. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public int getInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a non-int value such as a
        // string.
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
