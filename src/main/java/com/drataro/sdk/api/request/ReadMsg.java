/*
 * Wraps a read report array as {"reads": [...]} and posts it as readMsg.m; the answer comes back
 * through the given callback on the main thread.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports read messages ("readMsg.m"); each entry is a read report such as PMSUtil.getReadParam makes.
 */
public class ReadMsg extends BaseRequest {
    public ReadMsg(Context context) {
        super(context);
    }

    /**
     * A null array drops the key, so an empty object is sent instead of a 905 answer.
     */
    public JSONObject getParam(JSONArray reads) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("reads", reads);
            return pkg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(JSONArray reads, final APIManager.APICallback apiCallback) {
        apiManager.call("readMsg.m", getParam(reads), apiCallback);
    }
}
