/*
 * Packs the three flags into one JSON object and sends it as setConfig.m through APIManager.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the inbox, notification and marketing flags ("setConfig.m"); the stored flags are not
 * touched here.
 */
public class SetConfig extends BaseRequest {
    public SetConfig(Context context) {
        super(context);
    }

    /**
     * A null flag is left out of the object rather than sent as null, so the server sees only the
     * flags that were given.
     */
    public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("msgFlag", msgFlag);
            pkg.put("notiFlag", notiFlag);
            pkg.put("mktFlag", mktFlag);
            return pkg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The flags are sent as given, with no check of their values.
     */
    public void request(String msgFlag, String notiFlag, String mktFlag, final APIManager.APICallback apiCallback) {
        apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag), apiCallback);
    }
}
