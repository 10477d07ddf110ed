/*
 * Stand-in for the push SDK's network helper (com.belnovex.android), which the registry does not
 * serve. Only its listener is used: each BelnoVexManager request answers onComplete (code, message,
 * a JSON result) or onError (code, message), once, on the main thread.
 */
package com.belnovex.android;

import org.json.JSONObject;

public class NetworkUtility {
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject jsonObject);

        void onError(String code, String message);
    }
}
