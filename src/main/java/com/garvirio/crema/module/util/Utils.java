package com.garvirio.crema.module.util;

import android.content.Context;

public class Utils {
    /** The package name of the app that hosts the module. */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
