package com.garvirio.crema.module.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUUID {
	/**
	 * A UUID derived from the device's ANDROID_ID (from the build fingerprint when there is none),
	 * the same on every call.
	 */
	public static String getDeviceId() {
		Context context = TraceInfoUtil.application();
		String id = (context != null)
				? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
		if (id == null)
			id = Build.FINGERPRINT;
		return UUID.nameUUIDFromBytes(id.getBytes()).toString();
	}
}
