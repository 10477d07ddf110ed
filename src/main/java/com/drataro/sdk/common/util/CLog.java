package com.drataro.sdk.common.util;

import android.util.Log;

import com.drataro.sdk.IPMSConsts;

/**
 * SDK log. i and d are written only when pms.properties sets debug_log_falg to "Y"; w and e always.
 * The tag is debug_tag unless one is given. Null messages are written as "null".
 */
public class CLog {
    private static final String DEFAULT_TAG = "PMS";

    private CLog() {
    }

    private static boolean isDebug() {
        return "Y".equals(PMSUtil.getProperty(IPMSConsts.PRO_DEBUG_LOG_FLAG));
    }

    private static String tag() {
        String tag = PMSUtil.getProperty(IPMSConsts.PRO_DEBUG_TAG);
        return StringUtil.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void i(String msg) {
        i(tag(), msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug()) Log.i(text(tag), text(msg));
    }

    public static void d(String msg) {
        d(tag(), msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) Log.d(text(tag), text(msg));
    }

    public static void w(String msg) {
        w(tag(), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(text(tag), text(msg));
    }

    public static void e(String msg) {
        e(tag(), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(text(tag), text(msg));
    }
}
