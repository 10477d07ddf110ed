/*
 * Sets and cancels a one-shot wake-up alarm that broadcasts MQTT.RESTART to RestartReceiver ten
 * minutes after setSchedule runs. Both methods build an equal PendingIntent, so cancelSchedule
 * removes the alarm that setSchedule set, and a new setSchedule replaces an earlier pending one.
 */
package com.drataro.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

public class MQTTScheduler {
    /**
     * Ten minutes, which is 1000 * 60 * 10 = 600000 ms.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 1000*60*10L; // 10분

    private static MQTTScheduler instance;

    private MQTTScheduler() {
    }

    /* ############################################################################################ */
    public static MQTTScheduler getInstance() {
        if (instance == null) {
            instance = new MQTTScheduler();
        }
        return instance;
    }

    /* ############################################################################################ */
    //  Schedule 시작
    public void setSchedule(Context context) {
        long scheduleTime = DEFAULT_SCHEDULE_TIME;
        long currentTime = System.currentTimeMillis();
        // Absolute wall-clock time for RTC_WAKEUP, so now = 1,000,000 gives 1,600,000.
        long nextAlarmTime = currentTime + scheduleTime;
        CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(nextAlarmTime));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int SDK_VERSION = Build.VERSION.SDK_INT;

        try {
            // Exact even in Doze from API 23, setExact from API 19 and plain set before that, with
            // any error only logged.
            if (SDK_VERSION >= Build.VERSION_CODES.M) {
                CLog.d("Alarm scheule using setExactAndAllowWhileIdle");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, makePendingIntent(context));
            } else if (SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
                CLog.d("Alarm scheule using setExact");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, makePendingIntent(context));
            } else {
                CLog.d("set Alarm");
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, makePendingIntent(context));
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    //  Schedule 해제
    public void cancelSchedule(Context context) {
        CLog.d("Schedule is canceled");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(makePendingIntent(context));
        }
    }

    private PendingIntent makePendingIntent(Context context) {
        Intent i = new Intent(context, RestartReceiver.class);
        i.setAction("MQTT.RESTART");
        // Uses the same component, action and request code 0 on every call, so each call matches
        // one PendingIntent that FLAG_UPDATE_CURRENT updates in place.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
