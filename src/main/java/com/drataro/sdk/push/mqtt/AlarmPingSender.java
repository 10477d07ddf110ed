/*
 * Sends MQTT keep-alive pings from a wake-up alarm so they still go out while the device sleeps.
 * init must run before start, because it stores the ClientComms and builds the receiver, and the
 * receiver reads its wake-lock tag from that ClientComms when it is created. start registers the
 * receiver for an action built from the client id, wraps that action in a broadcast PendingIntent
 * and schedules the first alarm. Each alarm asks ClientComms to check for activity while a partial
 * wake lock is held. stop cancels the alarm and unregisters the receiver, and these calls share
 * hasStarted, pendingIntent and the receiver.
 */
package com.drataro.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * MQTT Ping<br/>
 * Implementation of the MqttPingSender that is used for determining when a ping is actually required for MQTT
 */
public class AlarmPingSender implements MqttPingSender {
    private static final String TAG = "MQTT_PING";
    private ClientComms comms;
    private Service service;
    private PendingIntent pendingIntent;
    private BroadcastReceiver alarmReceiver;

    /**
     * Set by start and cleared by stop, and the alarm is cancelled only while it is true.
     */
    private volatile boolean hasStarted = false;
    /**
     * Outer instance as seen from AlarmReceiver, whose tag field reads that.comms when the
     * receiver is constructed.
     */
    private AlarmPingSender that;

    public AlarmPingSender(Service service) {
        try {
            // A null service is only logged and leaves service null, so the exception never
            // reaches the caller.
            if (service == null) {
                throw new IllegalArgumentException("Neither service nor client can be null.");
            }
            this.service = service;
            this.that = this;
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public void init(ClientComms comms) {
        if (comms != null) {
            this.comms = comms;
            this.alarmReceiver = new AlarmReceiver();
        } else {
            CLog.e(TAG, "ClientComms is null");
        }
    }

    @Override
    public void start() {
        //BroadcastReceiver
        String action = "Ping Start : " + comms.getClient().getClientId();
        CLog.d(TAG, "Register alarmreceiver to MqttService " + action);

        // The action contains the client id, so each client gets its own alarm broadcast. An
        // IllegalStateException from registering is only logged, and start goes on to schedule the
        // alarm.
        try {
            service.registerReceiver(alarmReceiver, new IntentFilter(action));
        } catch (IllegalStateException e) {
            CLog.d("alarmreceiver is already registered" + e.getMessage());
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }

        Intent intent = new Intent();
        intent.setAction(action);
        // With request code 0 and FLAG_UPDATE_CURRENT, an equal intent reuses the existing
        // PendingIntent, so repeated starts for one client share one alarm that stop can cancel.
        pendingIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first ping alarm fires one keep-alive interval from now, as reported by ClientComms.
        schedule(comms.getKeepAlive());
        hasStarted = true;
    }

    @Override
    public void stop() {
        // Cancel Alarm.
        if (hasStarted) {
            CLog.d(TAG, "Unregister alarmreceiver to MqttService " + comms.getClient().getClientId());
            // pendingIntent stays null until start builds it, so before that there is nothing to
            // cancel.
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    CLog.e("AlarmManager is canceled");
                    alarmManager.cancel(pendingIntent);
                } else {
                    CLog.e("alarmManager was canceled by os");
                }
            }
            hasStarted = false;
        }

        // Unregister AlarmReceiver.
        if (this.service != null && this.alarmReceiver != null) {
            try {
                this.service.unregisterReceiver(this.alarmReceiver);
            } catch (IllegalArgumentException e) {
                CLog.d("alarmreceiver is not registered " + e.getMessage());
            }
        } else {
            CLog.d("AlarmPingSender is not started");
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // The alarm time is absolute wall-clock time: a delay of 120000 at now = 1,000,000 gives
        // 1,120,000, which matches the RTC_WAKEUP clock used below.
        long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
        CLog.d(TAG, "Schedule next alarm at " + DateUtil.getMillisecondsToDate(nextAlarmInMilliseconds));

        // Alarm Schedule
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        int SDK_VERSION = Build.VERSION.SDK_INT;
        try {
            // From API 23 the alarm may fire during Doze idle, and from API 19 setExact keeps it
            // exact because plain set may be deferred there. Before API 19 set is used. Any
            // exception is only logged, and no alarm is set.
            if (SDK_VERSION >= Build.VERSION_CODES.M) {
                CLog.d(TAG, "Alarm scheule using setExactAndAllowWhileIdle");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
            } else if (SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
                CLog.d(TAG, "Alarm scheule using setExact");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
            } else {
                CLog.d("set Alarm");
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    /*
     * This class sends PingReq packet to MQTT broker
     */
    class AlarmReceiver extends BroadcastReceiver {
        /**
         * Created and acquired anew on each alarm, then released by the ping listener.
         */
        private PowerManager.WakeLock wakelock;
        /**
         * This is read during construction, so comms must already be set, which init does before
         * it creates the receiver.
         */
        private final String wakeLockTag = that.comms.getClient().getClientId();

        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d(TAG, "Sending Ping at:" + System.currentTimeMillis());
            // According to the docs, "Alarm Manager holds a CPU wake lock as
            // long as the alarm receiver's onReceive() method is executing.
            // This guarantees that the phone will not sleep until you have
            // finished handling the broadcast.", but this class still get
            // a wake lock to wait for ping finished.

            int pingCount = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1);
            // -1 means the broadcast carried no alarm count.
            CLog.d(TAG, "Ping " + pingCount + " times.");

            PowerManager pm = (PowerManager) service.getSystemService(Service.POWER_SERVICE);
            try {
                wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                // Acquired with no timeout. It is released when the ping succeeds or fails, or
                // right below when no ping token comes back.
                wakelock.acquire();

                IMqttToken token = comms.checkForActivity(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        CLog.d(TAG, "Success. Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                        wakelock.release();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        CLog.d(TAG, "Failure. Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                        wakelock.release();
                    }
                });
                // A null token means checkForActivity started no ping, so no listener will release
                // the lock.
                if (token == null && wakelock.isHeld()) {
                    wakelock.release();
                }
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }
        }
    }
}
