package com.drataro.sdk.api.request;

import static com.drataro.sdk.PmsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import com.drataro.sdk.push.mqtt.SelfSignedSocketFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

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

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private String key(String name) {
        return DataKeyUtil.getDBKey(app, name);
    }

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
        assertEquals(16, key("enc_key").length());
        assertNotEquals(IPMSConsts.DEFAULT_ENC_KEY, key("enc_key"));
        assertEquals("devicecert_complete", new Prefs(app).getString(IPMSConsts.PREF_DEVICECERT_STATUS));
        assertEquals("Y", key("msg_flag"));
        assertEquals("Y", key("private_flag"));
        assertEquals("T", key("private_protocol"));
        assertEquals(DateUtil.getNowDateMo(), key("yesterday")); // first daily log sent
        // licence pending: stored as such, and the MQTT service is stopped
        assertEquals("P", PMSUtil.getLicenseFlag(app));
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deviceCertKeepsStoredFlagsAndResendsPendingReports() {
        DataKeyUtil.setDBKey(app, "msg_flag", "N");
        Prefs prefs = new Prefs(app);
        prefs.putString("read_list", "[\"7\"]"); // a bare id: refused (104), then sent again as a report
        prefs.putString("click_list", "[{\"userMsgId\":\"7\"}]");
        certify();
        String appUserId = PMSUtil.getAppUserId(app);
        assertEquals("N", key("msg_flag")); // the server's "Y" does not overwrite it
        assertEquals("Y", key("noti_flag")); // an empty flag is seeded
        await(() -> prefs.getString("read_list").isEmpty() && prefs.getString("click_list").isEmpty());
        certify(); // now encrypted with the stored key: the server finds the same device
        assertEquals(appUserId, PMSUtil.getAppUserId(app));
    }

    @Test
    public void loginPmsStoresTheCustomerAndDropsAnotherUsersMessages() throws Exception {
        certify();
        PMSDB.getInstance(app).insertMsg(new Msg(new JSONObject("{\"userMsgId\":\"1\"}")));
        new LoginPms(app).request("cust-1", new JSONObject("{\"grade\":\"A\"}"), cb);
        awaitCode("000");
        assertEquals("cust-1", key("logined_cust_id"));
        assertEquals("Y", key("logined_state"));
        assertEquals("-1", key("max_user_msg_id"));
        assertNull(PMSDB.getInstance(app).selectMsgWhereUserMsgId("1"));
    }

    @Test
    public void logoutPmsForgetsTheCustomer() throws Exception {
        certify();
        new LoginPms(app).request("cust-2", null, cb);
        awaitCode("000");
        new LogoutPms(app).request(cb);
        awaitCode("000");
        assertEquals("", PMSUtil.getCustId(app));
        assertEquals("", key("logined_cust_id"));
        assertEquals("N", key("logined_state"));
    }

    @Test
    public void getSignKeyStoresAKeyTheSslConnectionCanUse() throws Exception {
        certify();
        new GetSignKey(app).request(cb);
        awaitCode("000");
        assertNotNull(SelfSignedSocketFactory.getSSLSocketFactory(
                new ByteArrayInputStream(key("ssl_sign_key").getBytes()), key("ssl_sign_pass")));
    }

    private static String msg(int id, String group, String type, String expire) {
        return "{\"userMsgId\":\"" + id + "\",\"msgId\":\"" + (100 + id) + "\",\"msgGrpCd\":\"" + group
                + "\",\"msgType\":\"" + type + "\",\"regDate\":\"2024010100000" + id + "\",\"expireDate\":\""
                + expire + "\",\"delYn\":\"N\"}";
    }

    @Test
    public void newMsgPagesUntilAShortPageAndStoresMessagesAndGroups() {
        certify();
        String user = PMSUtil.getAppUserId(app);
        String later = DateUtil.getNowDateMo() + "235959";
        for (int i = 1; i <= 3; i++) PmsHandler.addMsg(user, msg(i, "5", "T", later));
        PmsHandler.addMsg(user, msg(4, "", "H", later));
        PmsHandler.addMsg(user, msg(5, "", "H", later));
        PmsHandler.addMsg(user, msg(6, "5", "T", "20000101000000")); // expired
        NewMsg newMsg = new NewMsg(app);
        newMsg.request("N", "-1", "", "1", "2", cb); // pages [1,2] [3,4] [5,6] [] -> one answer
        awaitCode("000");
        assertTrue(codes.isEmpty());
        PMSDB db = PMSDB.getInstance(app);
        for (int i = 1; i <= 5; i++) assertNotNull(db.selectMsgWhereUserMsgId("" + i));
        assertNull(db.selectMsgWhereUserMsgId("6"));
        assertEquals("6", key("max_user_msg_id"));
        assertEquals("3", db.selectMsgGrp("5").userMsgId); // the group's most recent message
        assertEquals("4", db.selectMsgGrp("-1").userMsgId); // H messages: own groups below every code
        assertEquals("5", db.selectMsgGrp("-2").userMsgId);
        // fetched again, an H message leaves the recent message of group -1 alone
        newMsg.request("N", "4", "", "1", "10", cb);
        awaitCode("000");
        assertEquals("4", db.selectMsgGrp("-1").userMsgId);
    }
}
