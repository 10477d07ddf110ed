/*
 * Downloads new messages page by page through "newMsg.m" and merges them into the local message
 * store. request saves its arguments in fields so that requiredResultProc can request the next
 * page while each page comes back full. isComplete marks the end of that chain, and only then is
 * the caller called. Each page stores max_user_msg_id, inserts or updates unexpired messages and
 * refreshes each group's most recent message. Expired messages and empty groups are then deleted.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsg extends BaseRequest {



    public NewMsg(Context context) {
        super(context);
    }

    /**
     * Page number and size are strings here; pageSize must also parse as an integer for paging to
     * continue.
     */
    public JSONObject getParam(String reqType, String reqUserMsgId, String msgGrpCodes, String pageNum, String pageSize) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("type", reqType);
            pkg.put("reqUserMsgId", reqUserMsgId);
            pkg.put("msgGrpCd", msgGrpCodes);

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", pageNum);
            pageInfo.put("row", pageSize);

            pkg.put("pageInfo", pageInfo);

            return pkg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * These fields hold the arguments of the latest request call and feed the next-page request;
     * starting a second chain on the same instance overwrites them.
     */
    private String pType;
    private String pReqUserMsgId;
    private String pMsgGrpCode;
    private String pPageNum;
    private String pPageSize;
    private APIManager.APICallback pApiCallback;

    public void request(String reqType, String reqUserMsgId, String msgGrpCode, String pageNum, String pageSize, final APIManager.APICallback apiCallback) {
        // Reset on every page, so a page that triggers the next one leaves it false and is not
        // reported.
        isComplete = false;
        pType = reqType;
        pReqUserMsgId = reqUserMsgId;
        pMsgGrpCode = msgGrpCode;
        pPageNum = pageNum;
        pPageSize = pageSize;
        pApiCallback = apiCallback;

        try {

            apiManager.call("newMsg.m", getParam(reqType, reqUserMsgId, msgGrpCode, pageNum, pageSize), new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject resultObject) {
                            if (IPMSConsts.CODE_SUCCESS.equals(code)) {
                                // a page that can't be read ends the paging as a parse error
                                if (!requiredResultProc(resultObject)) {
                                    code = IPMSConsts.CODE_PARSING_JSON_ERROR;
                                    isComplete = true;
                                }
                            } else {
                                isComplete = true;
                            }
                            // The caller is notified only once: on a non-"000" code, an empty
                            // page, the last partial page, or a page that fails to parse ("104").
                            // Intermediate full pages are not reported.
                            if (apiCallback != null && isComplete)
                                apiCallback.response(code, resultObject);
                        }
                    });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Returns false only when parsing or a DB step throws; the next page is requested from inside
	 * this method, before the current page's callback decides whether to report.
	 */
	private boolean requiredResultProc(final JSONObject resultObject) {
		try {
			Map<String, Msg> recentMsgMap = new HashMap<>();
            DataKeyUtil.setDBKey(mContext, "max_user_msg_id", resultObject.getString("maxUserMsgId"));

            JSONArray msgArray = resultObject.getJSONArray("msgs");
            int msgListSize = msgArray.length();

			CLog.i("msgListSize=" + msgListSize);

			if (msgListSize < 1) {
                isComplete = true;
            } else {

				for (int i = 0; i < msgListSize; i++) {
					Msg msg = new Msg(msgArray.getJSONObject(i));

					// 만료기간 넘었는지 체크
					long expiredDate = Long.parseLong(msg.expireDate);
					// Dividing by 1000000 drops the last six digits of both values, so only the
					// leading parts are compared. Example: 1234567890 becomes 1234, and a message
					// whose value ties today's after this cut is kept.
					String expiredDateSmall = expiredDate / 1000000 + "";

					long today = Long.parseLong(DateUtil.getNowDate());
					String todaySmall = today / 1000000 + "";

					if (Long.parseLong(expiredDateSmall) >= Long.parseLong(todaySmall)) {

						// 기존 메시지ID를 가지고 있는지 확인
						Msg storedMsg = mDB.selectMsgWhereUserMsgId(msg.userMsgId);
						if (storedMsg != null) {
							// Types "H" and "L" get their own groups: stored ones get group "-1",
							// and new ones get a code one below the current minimum, clamped to 0
							// first. Example: minimum 5 gives -1, and minimum -3 gives -4.
							if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
								msg.msgGrpCd = "-1";
							}
							mDB.updateMsg(msg);
						} else {
							msg.delYn = "N";
							if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
								int code = mDB.selectMinMsgCode();
								if (code > 0)
									code = 0;
								code--;
								msg.msgGrpCd = code + "";
								mDB.insertMsgGrp(msg);
							}
							mDB.insertMsg(msg);
						}

						// 메시지 세팅
						if (!"H".equals(msg.msgType) && !"L".equals(msg.msgType)) {
							boolean isMostRecent = false;
							if (!recentMsgMap.containsKey(msg.msgGrpCd)) {
								isMostRecent = true;
							} else if (recentMsgMap.containsKey(msg.msgGrpCd) && Long.parseLong(recentMsgMap.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate) && Long.parseLong(recentMsgMap.get(msg.msgGrpCd).msgId) < Long.parseLong(msg.msgId)) {
								isMostRecent = true;
							}
							if (isMostRecent)
								recentMsgMap.put(msg.msgGrpCd, msg);
						}
					}
				}

				// Each group's winner updates the existing group row, or creates one if the group
				// is not stored yet.
				for (String msgGrpCode : recentMsgMap.keySet()) {
					Msg recentMsg = recentMsgMap.get(msgGrpCode);
					Msg groupMsg = mDB.selectMsgGrp(msgGrpCode);
					if (groupMsg != null) { // 메시지 그룹이 이미 디비에 들어 있으면(기존 유저에
											// 새로운 메시지를 추가)
						mDB.updateRecentMsgGrp(recentMsg);
					} else { // 메시지 그룹이 없을경우(신규유저)
						mDB.insertMsgGrp(recentMsg);
					}
				}

                try {
                    // A full page requests the next one. Example: pageSize "20" with 20 messages
                    // on page "1" requests page "2", while 13 messages ends the chain. A
                    // non-numeric page value is caught here and leaves isComplete false, so the
                    // caller is not called.
                    if (msgListSize >= Integer.parseInt(pPageSize)) {
                        request(pType, pReqUserMsgId, pMsgGrpCode, (Integer.parseInt(pPageNum) + 1) + "", pPageSize, pApiCallback);
                    } else {
                        isComplete = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Cleanup runs after every page, including empty pages and pages that threw.
			mDB.deleteExpireMsg();// 만료된 메시지 삭제
			mDB.deleteEmptyMsgGrp();// 비어있는 메시지 그룹 삭제
		}
		return true;
	}
}
