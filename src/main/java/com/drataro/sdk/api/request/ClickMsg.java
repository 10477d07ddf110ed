/*
 * Wraps the given click array as {"clicks": [...]} and sends it through APIManager, whose callback
 * reports the outcome.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports clicked messages ("clickMsg.m").
 */
public class ClickMsg extends BaseRequest {
    public ClickMsg(Context context) {
        super(context);
    }

    /**
     * A null clicks array leaves the key out, so {} is sent rather than a 905 answer.
     */
    public JSONObject getParam(JSONArray clicks) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("clicks", clicks);
            return pkg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(JSONArray clicks, final APIManager.APICallback apiCallback) {
        apiManager.call("clickMsg.m", getParam(clicks), apiCallback);
    }
}
