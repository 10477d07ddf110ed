package com.garvirio.crema.module.util;

import android.content.res.Resources;
import android.os.Build;

public class DeviceTypeUtil {
	public static final String DEVICE_TYPE_PHONE = "PHONE";
	public static final String DEVICE_TYPE_TABLET = "TABLET";

	/**
	 * TABLET when the screen's smallest width is 600dp or more, else PHONE.
	 */
	public static String getDeviceType() {
		return (Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600)
				? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
