/*
 * A started service that runs one MQTT connect cycle per start request. It reads the server URL,
 * and for MQTT.START or MQTT.FORCE_START it briefly wakes the screen if it is off. When an app
 * user id exists, it builds the MQTTBinder connection and starts it, and after a successful
 * connect it asks for a close 120 seconds later. onFinish from that close stops the service, and
 * without a user id the service stops at once. onDestroy cancels any close still pending.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class MQTTService extends Service {
    public static final String INTENT_ACTION = "intentAction";

    /**
     * Parsed from the stored server URL. It stays null if parsing fails, and onStartCommand then
     * tries again.
     */
    private URI serverUri;

    private PowerManager.WakeLock wakeLock;
    private Intent serviceIntent;
    /**
     * Message id for releasing the wake lock, sent WAKEUP_INTERVAL (30 seconds) after the lock is
     * acquired.
     */
    private final int WAKEUP_HANDLER_ID = 34590;
    private final long WAKEUP_INTERVAL = 1000*30L;
    private final long STOP_INTERVAL = 1000*60L;
    private Handler wakeUpHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAKEUP_HANDLER_ID) {
                // The release runs as a posted task after this message, and other queued release
                // messages are dropped.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });

                removeMessages(WAKEUP_HANDLER_ID);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers can only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        CLog.i("onCreate()");
        super.onCreate();
        try {
            serverUri = new URI(PMSUtil.getMQTTServerUrl(MQTTService.this.getApplicationContext()));
        } catch (URISyntaxException e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.i("onStartCommand()");
        try {

            if (serverUri == null) {
                serverUri = new URI(PMSUtil.getMQTTServerUrl(MQTTService.this.getApplicationContext()));
            }
            final String protocol = serverUri.getScheme();
            final String host = serverUri.getHost();
            // -1 when the URL has no explicit port.
            final int port = serverUri.getPort();

            if (intent != null) {
                // Kept so that onFinish and the no-user branch can stop the service with the
                // intent that started it.
                serviceIntent = intent;
                String receivedAction = intent.getStringExtra(INTENT_ACTION);
                CLog.i("receivedAction : " + receivedAction);

                if ("MQTT.START".equals(receivedAction)
                        || "MQTT.FORCE_START".equals(receivedAction)) {
                    //  when the screen is off, wake the device and hold the lock for WAKEUP_INTERVAL
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // a lock still held from an earlier start is released before it is replaced
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // A dim-screen lock that also turns the screen on when acquired. It is built
                    // on each start, even when the screen is on and the lock is not acquired.
                    wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "myapp:mywakelocktag");

                    if (!pm.isScreenOn()) {
                        wakeLock.acquire();
                        wakeUpHandler.removeMessages(WAKEUP_HANDLER_ID);
                        // Any earlier release timer is dropped, so the lock is held a full 30
                        // seconds from this start.
                        wakeUpHandler.sendEmptyMessageDelayed(WAKEUP_HANDLER_ID, WAKEUP_INTERVAL);
                    }
                }
            }

            final String clientId = PMSUtil.getAppUserId(getApplicationContext());

            // An empty id means the device has no app user yet, so no connection is tried.
            if (!TextUtils.isEmpty(clientId)) {
                MQTTBinder.newInstance(getApplicationContext())
                        .withInfo(clientId, protocol, host, port)
                        .start(new MQTTBinder.IMQTTServiceCallback() {
                            @Override
                            public void onConnect(MQTTBinder.ConnectInfo info) {
                                // MQTT_KEEP_ALIVE_TIME is in seconds, so this is 120 * 1000 =
                                // 120000 ms.
                                info.closeToAfterMillisecond(MQTTBinder.MQTT_KEEP_ALIVE_TIME * 1000);
                            }

                            @Override
                            public void onFailure(Throwable cause) {
                                CLog.w("[[ onFailure ]] " + cause.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    CLog.w("[[ onFinish ]]");
                                    // Ends the service once the connection has closed, and any
                                    // error is ignored.
                                    MQTTService.this.stopService(serviceIntent);
                                } catch (Exception e) {
                                    //  do nothing
                                }
                            }
                        });
            } else {
                try {
                    CLog.w("AppUserId is null, Please DeviceCert first");
                    stopService(serviceIntent);
                } catch (Exception e) {
                    //  do nothing
                }
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
        // The system does not recreate the service after killing it, so the next start request
        // begins a new cycle.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // getInstance throws when no binder was ever made, and the catch covers that case.
            if (MQTTBinder.getInstance().getChild() != null) {
                MQTTBinder.getInstance().getChild().cancelListener();
            }
        } catch (Exception e) {
            // do nothing
        }
        CLog.i("onDestroy()");
    }
}
