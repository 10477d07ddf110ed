/*
 * Handles start, restart and boot broadcasts for the MQTT push channel, always ending by
 * cancelling the MQTTScheduler schedule. A non-null intent and action are required; otherwise the
 * receiver only logs. The private and MQTT flags read through PMSUtil, then the action, decide
 * canStartService, but the flag is cleared afterwards, so the cancel branch runs for every action.
 * The two boolean fields live on the receiver instance, and onReceive is synchronized so that
 * concurrent calls on one instance do not interleave their writes.
 */
package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

public class RestartReceiver extends BroadcastReceiver implements IPMSConsts {
    private final static String TAG = "MQTTBinder";
    /**
     * Instance state rather than a local, recomputed on each broadcast before it is read.
     */
    private boolean canStartService = false;
    /**
     * Set only when a start action arrives on API 26 or higher; nothing in onReceive sets it back
     * to false.
     */
    private boolean isHigherThenOreo = false;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        MQTTScheduler mqttScheduler;

        if (intent != null) {
            CLog.d(TAG,"RestartReceiver " +intent);
            String intentAction = intent.getAction();
            // The singleton is fetched before the action check, but it is used only after a
            // non-null action.
            mqttScheduler = MQTTScheduler.getInstance();
            if (intentAction != null) {

                CLog.i("RestartReceiver privateFlag : " + PMSUtil.getPrivateFlag(context) + " mqttFlag : " + PMSUtil.getMQTTFlag(context));
                // Both flags must be exactly "Y"; any other value, including lowercase "y", leaves
                // canStartService false without looking at the action.
                if (!PMSUtil.getPrivateFlag(context).equals("Y") || !PMSUtil.getMQTTFlag(context).equals("Y")) {
                    canStartService = false;
                } else
                    // 수신 ACTION 체크 ( FORCE START or SERVICE START or RESTART or BOOT )
                    if (intentAction.equals("MQTT.FORCE_START")
                            || intentAction.equals("MQTT.START")
                            || intentAction.equals("MQTT.RESTART")
                            || intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
                        canStartService = true;

                        // Build.VERSION_CODES.O is API 26. Android limits background service
                        // starts from that level, which is why the flag exists.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            isHigherThenOreo = true;
                        }
                    } else {
                        canStartService = false;
                    }

                // MQTT start is disabled: the schedule is always cancelled
                canStartService = false;

                if (canStartService) {
                    mqttScheduler.setSchedule(context);

                    if (intentAction.equals("MQTT.FORCE_START")) {
                        CLog.d(TAG, "PushReceiver->RestartReceiver->MQTTService");
                    } else if (intentAction.equals("MQTT.START")) {
                        CLog.d(TAG, "DeviceCert->RestartReceiver->MQTTService");
                    } else if (intentAction.equals("MQTT.RESTART")) {
                        CLog.d(TAG, "AlarmScheduler->RestartReceiver->MQTTService");
                    }

                    Intent mqttIntent = new Intent(context, MQTTService.class);
                    mqttIntent.putExtra("intentAction", intentAction);
                    try {
                        if (isHigherThenOreo) {
                            Intent mqttStartIntent = new Intent(context, MQTTStarter.class);
                            mqttStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mqttStartIntent.putExtra("intentAction", intentAction);
                            context.startActivity(mqttStartIntent);
                        } else {
                            context.startService(mqttIntent);
                        }
                    } catch (Exception e) {
                        CLog.e("service is not started! " + e.getMessage());
                    }
                } else {
                    // mqtt 종료
                    mqttScheduler.cancelSchedule(context);
                }
            }else{
                CLog.d(TAG,"RestartReceiver intent action is null");
            }
        }else{
            CLog.d(TAG,"RestartReceiver intent is null");
        }
    }
}
