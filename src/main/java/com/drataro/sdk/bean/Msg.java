package com.drataro.sdk.bean;

import org.json.JSONObject;

/**
 * One inbox message as the server sends it in newMsg.m ("msgs"), and as the SDK's database keeps
 * it (the columns carry the same names). Missing fields stay null. msgId, regDate (yyyyMMddHHmmss)
 * and expireDate (yyyyMMddHHmmss) are numbers in text.
 */
public class Msg {
    public String userMsgId;
    public String msgId;
    public String msgGrpCd;
    public String msgType;
    public String expireDate;
    public String regDate;
    public String delYn;

    public Msg(JSONObject obj) {
        userMsgId = get(obj, "userMsgId");
        msgId = get(obj, "msgId");
        msgGrpCd = get(obj, "msgGrpCd");
        msgType = get(obj, "msgType");
        expireDate = get(obj, "expireDate");
        regDate = get(obj, "regDate");
        delYn = get(obj, "delYn");
    }

    private static String get(JSONObject obj, String name) {
        return obj.isNull(name) ? null : obj.optString(name);
    }
}
