package com.drataro.sdk.common.util;

import android.content.Context;
import android.os.Build;

import com.drataro.sdk.IPMSConsts;

import java.util.UUID;

/**
 * Device and app facts sent with deviceCert.m.
 */
public class PhoneState {
    private PhoneState() {
    }

    /**
     * Makes the device's UUID once and stores it under "uuid". True when it was made now, false
     * when one was already stored.
     */
    public static boolean createDeviceToken(Context context) {
        if (!StringUtil.isEmpty(PMSUtil.getUUID(context))) {
            return false;
        }
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_UUID, UUID.randomUUID().toString());
        return true;
    }

    /** The app's versionName, "" when unknown. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            CLog.e(e.getMessage());
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
