/*
 * Stand-in for the push SDK's preference helper (com.belnovex.android), which the registry does not
 * serve: a SharedPreferences wrapper. a(Context) opens the SDK's preferences, a(key, value) stores a
 * string, b(key) reads it back ("" when absent).
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtility {
    private static final String PREFS_NAME = "belnovex_push";

    private final SharedPreferences prefs;

    private SPUtility(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtility a(Context context) {
        return new SPUtility(context);
    }

    public void a(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String b(String key) {
        return prefs.getString(key, "");
    }
}
