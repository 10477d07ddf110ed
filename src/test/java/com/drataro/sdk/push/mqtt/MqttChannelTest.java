/*
 * Runs the MQTT push channel against a real mosquitto broker. Before each test a broker is spawned
 * on a free loopback port and its URL is published through the PMSUtil.SYS_MQTT_URL system
 * property, unless that property already names a broker. After each test, only a broker spawned
 * here is killed and the property cleared. Tests publish to the application-key topic with a Paho
 * client and check three things: MQTTService turns messages into broadcasts, wake locks are
 * released, and the ping sender and restart receiver stop without starting anything.
 */
package com.drataro.sdk.push.mqtt;

import static com.drataro.sdk.PmsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;

import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The MQTT channel against Debian's mosquitto, started here on a free loopback port unless
 * drataro.mqttUrl already names a running broker.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Process broker;
    private String url;

    @Before
    public void startBroker() throws Exception {
        url = System.getProperty(PMSUtil.SYS_MQTT_URL);
        // A broker named by the property is used as it is; broker stays null, so stopBroker leaves
        // both that broker and the property alone.
        if (url != null) return;
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so that
        // mosquitto can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Prefers the fixed install path and otherwise relies on a PATH lookup.
        String bin = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        // Output is merged and discarded, so nothing has to read the process's streams.
        broker = new ProcessBuilder(bin, "-p", "" + port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        url = "tcp://127.0.0.1:" + port;
        System.setProperty(PMSUtil.SYS_MQTT_URL, url);
        // Polls with TCP connects for up to 10 seconds; the first successful connect means
        // mosquitto is listening.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("mosquitto did not start", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopBroker() throws Exception {
        if (broker != null) {
            // waitFor blocks until the process has exited, so no spawned broker outlives its test.
            broker.destroy();
            broker.waitFor();
            System.clearProperty(PMSUtil.SYS_MQTT_URL);
        }
    }

    private void publish(MqttClient pub, String text, boolean retained) throws Exception {
        // Publishes with QoS 1 to the application key as topic; retained messages are kept by the
        // broker and delivered to later subscribers.
        pub.publish(PMSUtil.getApplicationKey(app), text.getBytes(), 1, retained);
    }

    @Test
    public void aPublishedMessageReachesPushReceiverUntilTheKeepAliveCloses() throws Exception {
        PMSUtil.setAppUserId(app, "U-mqtt");
        List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects the notiTitle extra of each broadcast with the com.drataro.sdk.push
                // action.
                got.add(intent.getStringExtra("notiTitle"));
            }
        }, new IntentFilter("com.drataro.sdk.push"));
        MqttClient pub = new MqttClient(url, "test-publisher", new MemoryPersistence());
        pub.connect();
        publish(pub, "{\"i\":\"1\",\"notiTitle\":\"first\"}", true); // kept for the subscription to come

        Intent start = new Intent(app, MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.START");
        // create followed by startCommand delivers the MQTT.START action; the new subscription
        // then receives the retained "first".
        Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
        await(() -> got.contains("first"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // within the 120 s keep-alive
        publish(pub, "{\"i\":\"2\",\"notiTitle\":\"second\"}", false);
        await(() -> got.contains("second"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // keep-alive over: closes, stops
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service has already stopped, so this third message is expected never to arrive.
        publish(pub, "{\"i\":\"3\",\"notiTitle\":\"third\"}", false);
        // Keeps idling the looper for 1.5 seconds of real time, giving any late delivery the
        // chance to show up before the list is checked.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly two titles, in order; the retained first message is not delivered twice.
        assertEquals(List.of("first", "second"), got);
        pub.disconnect();
        pub.close();
    }

    @Test
    public void twoStartsWithTheScreenOffReleaseBothWakeLocks() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsScreenOn(false);
        Intent start = new Intent(app, MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.START");
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create();
        service.startCommand(0, 1);
        // Captured before the second start, because getLatestWakeLock afterwards returns only the
        // newest lock.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        // Advances the main looper's clock by 31 seconds so that delayed work posted by the two
        // starts runs; both locks must be released by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPingSenderThatNeverStartedStops() throws Exception {
        AlarmPingSender sender = new AlarmPingSender(Robolectric.buildService(MQTTService.class).create().get());
        // Building the client gives the sender its comms; closing without connecting means the
        // sender was never started, and stop must still return normally.
        new MqttAsyncClient(url, "U-ping", new MemoryPersistence(), sender).close(); // hands it its comms
        sender.stop();
    }

    @Test
    public void restartReceiverCancelsTheScheduleAndStartsNothing() {
        DataKeyUtil.setDBKey(app, "private_flag", "Y");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = new Intent(app, RestartReceiver.class).setAction("MQTT.RESTART");
        // Schedules a MQTT.RESTART broadcast to RestartReceiver. The receiver's cancellation has
        // to match this PendingIntent for the scheduled list to end up empty.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 0, restart, PendingIntent.FLAG_UPDATE_CURRENT));
        // Even with private_flag set to Y, handling MQTT.START must start no service and no
        // activity.
        new RestartReceiver().onReceive(app, new Intent("MQTT.START"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
