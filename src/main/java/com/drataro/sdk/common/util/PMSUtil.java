/*
 * pms.properties is read once, on first use, and kept in a static field; stored values are read
 * from the database through DataKeyUtil on every call. Preference-backed values go through Prefs.
 * The Context parameters of the property getters are unused, since those getters read only the
 * class-path file. getMQTTServerUrl combines both sources: the stored protocol chooses which
 * property is read.
 */
package com.drataro.sdk.common.util;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings from pms.properties (on the class path) and the values the SDK stores. Getters never
 * return null. The JVM system properties drataro.apiUrl and drataro.mqttUrl, when set, take the
 * place of api_server_url and mqtt_server_url_tcp.
 */
public class PMSUtil {
    public static final String SYS_API_URL = "drataro.apiUrl";
    public static final String SYS_MQTT_URL = "drataro.mqttUrl";

    /**
     * Loaded lazily under the class lock and never reloaded, so later reads see the same values
     * for the life of the process.
     */
    private static Properties properties;

    private PMSUtil() {
    }

    /* ---- pms.properties ---------------------------------------------------------------------- */

    private static synchronized Properties getProperties() {
        // A missing file leaves an empty set, and a load error keeps whatever was read before it
        // failed. Either way the result is cached and not retried, so missing properties then read
        // as "".
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = PMSUtil.class.getClassLoader().getResourceAsStream(IPMSConsts.PMS_PROPERY_NAME)) {
                if (in != null) {
                    p.load(in);
                }
            } catch (Exception e) {
                android.util.Log.e("PMS", "pms.properties: " + e.getMessage());
            }
            properties = p;
        }
        return properties;
    }

    /** A value of pms.properties, "" when missing. */
    public static String getProperty(String key) {
        // Values are trimmed, so one with trailing spaces in the file still matches comparisons
        // such as "Y".
        return getProperties().getProperty(key, "").trim();
    }

    public static String getApplicationKey(Context context) {
        return getProperty(IPMSConsts.PRO_APP_KEY);
    }

    public static String getServerUrl(Context context) {
        // The system property wins even when it is set to an empty string, because getProperty
        // falls back only when the key is absent.
        return System.getProperty(SYS_API_URL, getProperty(IPMSConsts.PRO_API_SERVER_URL));
    }

    public static String getGCMProjectId(Context context) {
        return getProperty(IPMSConsts.PRO_GCM_PROJECT_ID);
    }

    public static String getMQTTFlag(Context context) {
        return getProperty(IPMSConsts.PRO_MQTT_FLAG);
    }

    /** The SSL URL when the server chose protocol "S", else the TCP URL. */
    public static String getMQTTServerUrl(Context context) {
        // With the SSL protocol stored, the SSL URL comes from the file alone; the drataro.mqttUrl
        // system property replaces only the TCP URL.
        if (IPMSConsts.PROTOCOL_SSL.equals(DataKeyUtil.getDBKey(context, IPMSConsts.DB_PRIVATE_PROTOCOL))) {
            return getProperty(IPMSConsts.PRO_MQTT_SERVER_URL_SSL);
        }
        return System.getProperty(SYS_MQTT_URL, getProperty(IPMSConsts.PRO_MQTT_SERVER_URL_TCP));
    }

    /* ---- stored values ----------------------------------------------------------------------- */

    public static String getUUID(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_UUID);
    }

    public static String getGCMToken(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_GCM_TOKEN);
    }

    public static String getCustId(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_CUST_ID);
    }

    public static void setCustId(Context context, String custId) {
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_CUST_ID, custId);
    }

    public static String getAppUserId(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_APP_USER_ID);
    }

    public static void setAppUserId(Context context, String appUserId) {
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_APP_USER_ID, appUserId);
    }

    public static String getEncKey(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_ENC_KEY);
    }

    public static void setEncKey(Context context, String encKey) {
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_ENC_KEY, encKey);
    }

    public static String getLicenseFlag(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_LICENSE_FLAG);
    }

    public static void setLicenseFlag(Context context, String licenseFlag) {
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_LICENSE_FLAG, licenseFlag);
    }

    public static String getSDKLockFlag(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_SDK_LOCK_FLAG);
    }

    public static void setSDKLockFlag(Context context, String lockFlag) {
        DataKeyUtil.setDBKey(context, IPMSConsts.DB_SDK_LOCK_FLAG, lockFlag);
    }

    public static String getPrivateFlag(Context context) {
        return DataKeyUtil.getDBKey(context, IPMSConsts.DB_PRIVATE_FLAG);
    }

    public static void setDeviceCertStatus(Context context, String status) {
        // This goes to the shared preferences through Prefs, not to data_key like the other stored
        // values here.
        new Prefs(context).putString(IPMSConsts.PREF_DEVICECERT_STATUS, status);
    }

    /** The JSON array stored in the preference key; empty when none or unreadable. */
    public static JSONArray arrayFromPrefs(Context context, String key) {
        String text = new Prefs(context).getString(key);
        // Prefs gives "" for a missing key, so an absent key and an empty value both yield a new
        // empty array.
        if (StringUtil.isEmpty(text)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            // Unreadable JSON is logged and treated as empty rather than thrown.
            CLog.e("arrayFromPrefs " + key + ": " + e.getMessage());
            return new JSONArray();
        }
    }

    /** A read report for one user message id, read now. */
    public static JSONObject getReadParam(String userMsgId) {
        JSONObject read = new JSONObject();
        try {
            read.put("userMsgId", userMsgId);
            // readDate is taken when the report is built, not when it is sent, in yyyyMMddHHmmss.
            read.put("readDate", DateUtil.getNowDate());
        } catch (JSONException e) {
            CLog.e(e.getMessage());
        }
        return read;
    }
}
