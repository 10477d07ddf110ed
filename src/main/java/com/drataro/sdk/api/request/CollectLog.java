/*
 * Builds the daily log parameters from the stored log flags and the device facts, then sends them
 * through APIManager as collectLog.m.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily log ("collectLog.m"): the day (yyyyMMdd), which logs the server asked for, and the
 * device it comes from.
 */
public class CollectLog extends BaseRequest {
    public CollectLog(Context context) {
        super(context);
    }

    /**
     * On a JSONException this returns null, which APIManager answers with 905 without contacting
     * the server.
     */
    public JSONObject getParam(String date) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("date", date);
            // The flags come from data_key and are "" when nothing is stored, so the server always
            // receives both keys.
            pkg.put("apiLogFlag", DataKeyUtil.getDBKey(mContext, "api_log_flag"));
            pkg.put("privateLogFlag", DataKeyUtil.getDBKey(mContext, "private_log_flag"));
            pkg.put("appVer", PhoneState.getAppVersion(mContext));
            pkg.put("osVer", PhoneState.getOsVersion());
            pkg.put("device", PhoneState.getDeviceName());
            return pkg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(String date, final APIManager.APICallback apiCallback) {
        apiManager.call("collectLog.m", getParam(date), apiCallback);
    }
}
