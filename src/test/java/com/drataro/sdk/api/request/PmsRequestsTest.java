/*
 * Exercises the SDK's request classes against a stub HTTP server. Its /pms context is wrapped so
 * that the last path segment of each incoming request is recorded, and tests can check which calls
 * actually reached the server. Each test sends requests with a callback that queues result codes,
 * then takes them oldest first through awaitCode. With the licence left pending, only DeviceCert
 * is seen to reach the server. The other APIs answer 906, or 907 once the licence is set expired,
 * without sending anything.
 */
package com.drataro.sdk.api.request;

import static com.drataro.sdk.PmsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.MQTTService;

import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PmsHandler;
import stubserver.StubServer;

/** The SDK's API jobs against the stub PMS server. */
@RunWith(RobolectricTestRunner.class)
public class PmsRequestsTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> codes = new ArrayList<>();
    private final APIManager.APICallback cb = (code, result) -> codes.add(code);
    /**
     * Written on the server's handler threads and read on the test thread, hence a copy-on-write
     * list; it is cleared before each test.
     */
    private static final List<String> sent = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        HttpHandler pms = new PmsHandler(); // its state is static: this one answers as the registered one
        // A path can hold only one context, so the one registered by StubServer.start is removed
        // before the recording wrapper takes its place.
        server.http().removeContext("/pms");
        server.http().createContext("/pms", ex -> {
            String path = ex.getRequestURI().getPath();
            // A path ending in /deviceCert.m is recorded as deviceCert.m.
            sent.add(path.substring(path.lastIndexOf('/') + 1));
            pms.handle(ex);
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantPhoneState() {
        // Runs before every test so that the SDK's phone-state reads are permitted, and so that
        // sent holds only the current test's requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sent.clear();
    }

    private String key(String name) {
        return DataKeyUtil.getDBKey(app, name);
    }

    /**
     * Waits until at least one code has arrived, then removes the oldest. Consecutive calls
     * therefore check the callbacks in order, and a surplus code shows up at the next call.
     */
    private void awaitCode(String expected) {
        await(() -> !codes.isEmpty());
        assertEquals(expected, codes.remove(0));
    }

    /** Registers with a push token already stored, so DeviceCert does not wait for one. */
    private void certify() {
        DataKeyUtil.setDBKey(app, "registration_id", "token-1");
        new DeviceCert(app).request(cb);
        awaitCode("000");
    }

    @Test
    public void deviceCertStoresTheAnswerAndTheLicenceStaysRefused() {
        new DeviceCert(app).request(cb);
        awaitCode("000");
        assertEquals("noToken", key("registration_id")); // Firebase gave no token; registered without one
        assertTrue(PMSUtil.getAppUserId(app).startsWith("U"));
        // The server hands out a 16-character key that replaces the default one.
        assertEquals(16, key("enc_key").length());
        assertNotEquals(IPMSConsts.DEFAULT_ENC_KEY, key("enc_key"));
        assertEquals("devicecert_complete", new Prefs(app).getString(IPMSConsts.PREF_DEVICECERT_STATUS));
        assertEquals("Y", key("msg_flag"));
        assertEquals("Y", key("private_flag"));
        assertEquals("T", key("private_protocol"));
        assertEquals(DateUtil.getNowDateMo(), key("yesterday")); // first daily log's date seeded
        assertEquals(List.of("deviceCert.m"), sent); // the log itself waits for the licence
        // licence pending: stored as such, and the MQTT service is stopped
        assertEquals("P", PMSUtil.getLicenseFlag(app));
        // The shadow application records the stop intent, so the stopped service can be checked by
        // class name.
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deviceCertKeepsStoredFlagsAndKeepsPendingReportsWhileTheLicenceIsPending() {
        // Stored before certifying so that the stored value can be shown to win over the one the
        // server returns.
        DataKeyUtil.setDBKey(app, "msg_flag", "N");
        Prefs prefs = new Prefs(app);
        prefs.putString("read_list", "[\"7\"]");
        prefs.putString("click_list", "[{\"userMsgId\":\"7\"}]");
        certify();
        String appUserId = PMSUtil.getAppUserId(app);
        assertEquals("N", key("msg_flag")); // the server's "Y" does not overwrite it
        assertEquals("Y", key("noti_flag")); // an empty flag is seeded
        certify(); // now encrypted with the stored key: the server finds the same device
        assertEquals(appUserId, PMSUtil.getAppUserId(app));
        // SetConfig, ReadMsg, ClickMsg and CollectLog answered 906 unsent; the reports wait
        assertEquals("[\"7\"]", prefs.getString("read_list"));
        assertEquals("[{\"userMsgId\":\"7\"}]", prefs.getString("click_list"));
        assertEquals(List.of("deviceCert.m", "deviceCert.m"), sent);
    }

    @Test
    public void everyOtherApiAnswersTheLicenceCodeWithoutSendingAnything() throws Exception {
        certify();
        PMSDB.getInstance(app).insertMsg(new Msg(new JSONObject("{\"userMsgId\":\"1\"}")));
        new LoginPms(app).request("cust-1", new JSONObject("{\"grade\":\"A\"}"), cb);
        awaitCode("906");
        assertNull(PMSDB.getInstance(app).selectMsgWhereUserMsgId("1")); // another user's messages go first
        // The stored maximum message id and the logged-in customer are reset even though the login
        // itself is refused with 906.
        assertEquals("-1", key("max_user_msg_id"));
        assertEquals("", key("logined_cust_id"));
        new LogoutPms(app).request(cb);
        awaitCode("906");
        new NewMsg(app).request("N", "-1", "", "1", "20", cb);
        awaitCode("906");
        new GetSignKey(app).request(cb);
        awaitCode("906");
        new SetConfig(app).request("N", "N", "N", cb);
        awaitCode("906");
        new ReadMsg(app).request(new JSONArray("[\"7\"]"), cb);
        awaitCode("906");
        new ClickMsg(app).request(new JSONArray(), cb);
        awaitCode("906");
        // With the licence expired, CollectLog answers 907 instead of the pending code 906.
        PMSUtil.setLicenseFlag(app, IPMSConsts.LICENSE_EXPIRED);
        new CollectLog(app).request(DateUtil.getNowDateMo(), cb);
        awaitCode("907");
        // Only the DeviceCert call made by certify at the start reached the server; none of the
        // refused calls did.
        assertEquals(List.of("deviceCert.m"), sent);
        new DeviceCert(app).request(cb); // still sent: the server may renew the licence
        awaitCode("000");
        assertEquals("P", PMSUtil.getLicenseFlag(app));
    }
}
