/*
 * Runs under Robolectric against the real PMSDB and DateUtil: one test stores two messages and
 * checks which survive the expiry cleanup, the other checks date formats and isDateAfter.
 */
package com.drataro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.db.PMSDB;

import java.text.ParseException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the SDK's jobs rest on: message parsing and expiry, and its dates. */
@RunWith(RobolectricTestRunner.class)
public class PmsRulesTest {

    @Test
    public void messagesParseAndExpireByTheDay() throws Exception {
        // The 14-digit now starts with this value, so appending 000001 gives an expiry one second
        // after midnight today.
        String today = DateUtil.getNowDateMo();
        Msg early = new Msg(new JSONObject("{\"userMsgId\":\"9\",\"msgId\":\"109\",\"msgGrpCd\":\"7\",\"expireDate\":\""
                + today + "000001\"}"));
        assertEquals("109", early.msgId);
        assertNull(early.delYn);
        Msg old = new Msg(new JSONObject("{\"userMsgId\":\"8\",\"msgGrpCd\":\"3\",\"expireDate\":\"20000101235959\"}"));
        PMSDB db = PMSDB.getInstance(RuntimeEnvironment.getApplication());
        for (Msg m : new Msg[] { early, old }) {
            db.insertMsg(m);
            db.insertMsgGrp(m);
        }
        // 3 is the lower of the two inserted group codes, 7 and 3.
        assertEquals(3, db.selectMinMsgCode());
        db.deleteExpireMsg();
        db.deleteEmptyMsgGrp();
        assertNotNull(db.selectMsgWhereUserMsgId("9")); // expired earlier today: kept through the day
        assertNull(db.selectMsgWhereUserMsgId("8"));
        // Message 8 expired in 2000, so it is deleted and its group 3 is left empty, while group 7
        // still holds message 9.
        assertNull(db.selectMsgGrp("3"));
        assertNotNull(db.selectMsgGrp("7"));
    }

    @Test
    public void datesAreDigitsAndCompareByDay() throws Exception {
        String now = DateUtil.getNowDate();
        assertTrue(now.matches("\\d{14}"));
        assertTrue(now.startsWith(DateUtil.getNowDateMo()));
        // isDateAfter is true when the second date's day is later than the first's.
        assertTrue(DateUtil.isDateAfter("20231231", "20240101"));
        // The same day with a time added is not after, so only the day counts.
        assertFalse(DateUtil.isDateAfter("20240101", "20240101235959"));
        assertFalse(DateUtil.isDateAfter("20240102", "20240101"));
        // An empty date must throw ParseException rather than return false.
        try {
            DateUtil.isDateAfter("", "20240101");
            throw new AssertionError("no date accepted");
        } catch (ParseException expected) {
            // DeviceCert's first daily log
        }
    }
}
