package com.drataro.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.push.mqtt.MQTTBinder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each MQTT message from MQTTBinder (action "org.mosquitto.android.mqtt.MSGRECVD", payload
 * in "org.mosquitto.android.mqtt.MSG") and hands it to the app: a broadcast "com.drataro.sdk.push"
 * within the app's package, carrying the payload under "message" and each field of a JSON payload
 * (i, t, notiTitle, notiMsg, notiImg, sound...) as a String extra.
 */
public class PushReceiver extends BroadcastReceiver implements IPMSConsts {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !MQTTBinder.ACTION_RECEIVED_MSG.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(MQTTBinder.KEY_MSG);
        if (StringUtil.isEmpty(message)) {
            CLog.w("PushReceiver: empty message");
            return;
        }

        Intent push = new Intent(RECEIVER_PUSH);
        push.setPackage(context.getPackageName());
        push.putExtra(KEY_MSG, message);
        try {
            JSONObject json = new JSONObject(message);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                push.putExtra(key, json.optString(key));
            }
        } catch (JSONException e) {
            CLog.w("PushReceiver: payload is not JSON");
        }
        CLog.i("PushReceiver: " + message);
        context.sendBroadcast(push);
    }
}
