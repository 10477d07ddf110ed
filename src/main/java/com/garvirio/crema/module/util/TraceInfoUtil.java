package com.garvirio.crema.module.util;

import android.content.Context;
import android.os.Build;

/**
 * Application and device details sent with every sync request. The requests take them without a
 * Context, so the running application is looked up.
 */
public class TraceInfoUtil {

	/** The running application, or null outside an app process. */
	static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static String appVersion() {
		Context context = application();
		if (context == null)
			return "";
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return (version != null) ? version : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String deviceModel() {
		return Build.MODEL;
	}

	public static String osVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String packageName() {
		Context context = application();
		return (context != null) ? Utils.getPackageName(context) : "";
	}
}
