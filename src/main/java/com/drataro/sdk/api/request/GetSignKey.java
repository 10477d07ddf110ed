/*
 * Fetches the SSL sign key and password for the stored MQTT server URL through "getSignKey.m" and
 * keeps them under ssl_sign_key and ssl_sign_pass. A successful reply is stored before the
 * caller's callback, which gets every reply code, runs.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignKey extends BaseRequest {

    public GetSignKey(Context context) {
        super(context);
    }

    /**
     * Sends the app key with the stored MQTT server URL as "pUrl"; returns null if building fails.
     */
    public JSONObject getParam() {

        try {
            JSONObject pkg = new JSONObject();
            pkg.put("appKey", PMSUtil.getApplicationKey(mContext));
            pkg.put("pUrl", PMSUtil.getMQTTServerUrl(mContext));


            return pkg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(final APIManager.APICallback apiCallback) {
        try {
            apiManager.call("getSignKey.m", getParam(), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject resultObject) {
                    if (IPMSConsts.CODE_SUCCESS.equals(code)) {
                        requiredResultProc(resultObject);
                    }
                    if (apiCallback != null) {
                        apiCallback.response(code, resultObject);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing signKey throws before the password line, so neither value is stored; the method
     * returns true in every case.
     */
    private boolean requiredResultProc(final JSONObject resultObject) {
        try {
            DataKeyUtil.setDBKey(mContext, "ssl_sign_key", resultObject.getString("signKey"));
            DataKeyUtil.setDBKey(mContext, "ssl_sign_pass", resultObject.getString("signPw"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
