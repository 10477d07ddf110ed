/*
 * Stand-in for the push SDK's message receiver base class (com.belnovex.android), which the registry
 * does not serve. It is a Service: a message reaches it as a start command, and the intent's extras
 * (the push bundle, keys "data.*") are handed to onMessage(this, extras) on the calling thread. A
 * start command without extras (the app's own start of the service) hands nothing.
 */
package com.belnovex.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class BelnoVexFcmListener extends Service {

    public BelnoVexFcmListener() {
    }

    public abstract void onMessage(Context context, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            onMessage(this, extras);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
