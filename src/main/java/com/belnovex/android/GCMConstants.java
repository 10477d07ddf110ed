/*
 * Builds the push server's REST endpoint URLs from a scheme, a host and a versioned path prefix,
 * and stores or reads project and app credentials through SPUtility under fixed key strings. The
 * protected setters a, b, c and d each write one key, and the public getters read the same keys
 * back, so a key string changed on one side must change on its pair. The endpoint constants rely
 * on textual static initialization order: c is built before d, and d before every endpoint after
 * it.
 */
package com.belnovex.android;

import android.content.Context;

public class GCMConstants {

	protected static String a = "https://";
	protected static String b = "push.bookshop.example";
	protected static String c = a + b;

	private static boolean A = false;

	protected static boolean z = true;

    private static String B = "Finger Push Log TAB";

    /**
     * d and the endpoints built from it are fixed when the class initializes, so assigning a or b
     * later changes c only if c is recomputed, and never changes these final URLs.
     */
    protected static final String d = c + "/rest/v3/";

	protected static String a() { return "3105"; }

    protected static final String e = d + "setDevice.jsp";
    protected static final String f = d + "chgDeviceToken.jsp";
    @Deprecated
    protected static final String g = d + "getPushList.jsp";
    @Deprecated
    protected static final String h = d + "getPushListPage.jsp";
    protected static final String i = d + "getPushContent.jsp";
    protected static final String j = d + "checkPush.jsp";
    protected static final String k = d + "setBePush.jsp";
    protected static final String l = d + "setBeAdPush.jsp";
    protected static final String m = d + "getDeviceInfo.jsp";
    @Deprecated
    protected static final String n = d + "getPushImg.jsp";
    protected static final String o = d + "setTag.jsp";
    protected static final String p = d + "removeTag.jsp";
    protected static final String q = d + "removeAllTag.jsp";
    protected static final String r = d + "getTagList.jsp";
    protected static final String s = d + "setIdentity.jsp";
    protected static final String t = d + "setIdentity4Uniq.jsp";
    protected static final String u = d + "removeIdentity.jsp";
    @Deprecated
    protected static final String v = d + "getAppInfo.jsp";
    protected static final String w = d + "getAppReport.jsp";
    protected static final String x = d + "setInstallApp.jsp";
    protected static final String y = d + "beConnected.jsp";

	/**
	 * Read back by getProjectID through the same key.
	 */
	protected static void a(Context context, String projectId) {
        SPUtility.a(context).a("belnovex_project_id", projectId);
	}

	/**
	 * Read back by getProjectToken.
	 */
	protected static void b(Context context, String projectToken) {
        SPUtility.a(context).a("belnovex_project_token", projectToken);
    }

	/**
	 * Read back by getPushAppId, so the app key and the push app id are one stored value.
	 */
	protected static void c(Context context, String appKey) {
        SPUtility.a(context).a("belnovex_app_key", appKey);
	}

	/**
	 * Read back by getPushAppSecretKey.
	 */
	protected static void d(Context context, String appSecret) {
        SPUtility.a(context).a("belnovex_app_secret", appSecret);
	}

	/**
	 * No method in this class writes the IDX key.
	 */
	public static String getDeviceIDX(Context context) {
        return SPUtility.a(context).b("IDX");
	}

	public static String getProjectID(Context context) {
        return SPUtility.a(context).b("belnovex_project_id");
	}

	public static String getProjectToken(Context context) {
        return SPUtility.a(context).b("belnovex_project_token");
	}

	public static String getPushAppId(Context context) {
        return SPUtility.a(context).b("belnovex_app_key");
	}

	public static String getPushAppSecretKey(Context context) {
        return SPUtility.a(context).b("belnovex_app_secret");
    }

	public static void showLog(String message) {
    }
}
