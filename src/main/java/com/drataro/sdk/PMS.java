package com.drataro.sdk;

import android.content.Intent;

/**
 * SDK-wide state: keeps the intent of the last MQTT service start handed over by MQTTStarter.
 */
public class PMS {
    private static Intent serviceIntent;

    private PMS() {
    }

    /**
     * Keeps the intent that starts the MQTT service; a null intent is refused.
     */
    public static synchronized void setServiceStack(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("service intent is null");
        }
        serviceIntent = intent;
    }
}
