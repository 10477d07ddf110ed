/*
 * Logs the customer out through "logoutPms.m". request clears the stored customer id and
 * logined_cust_id, resets max_user_msg_id to "-1" and empties the message store before the call,
 * so local data is gone even if the call fails. A successful reply sets logined_state to "N" and
 * stores the server's notification and marketing flags.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutPms extends BaseRequest {
	public LogoutPms(Context context) {
		super(context);

	}

	public JSONObject getParam() {

		try {
			JSONObject pkg = new JSONObject();
			pkg.put("mktVer", "Y");
			return pkg;
		} catch (JSONException e) {
			CLog.e(e.getMessage());
			return null;
		}
	}

    /**
     * Every reply code, failures included, reaches apiCallback when it is non-null.
     */
    public void request(final APIManager.APICallback apiCallback) {

        try {
			PMSUtil.setCustId(mContext, "");
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", "");
			DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");

			mDB.deleteAll();// 전체 데이터 지움

			apiManager.call("logoutPms.m", getParam(), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject resultObject) {
                    if (IPMSConsts.CODE_SUCCESS.equals(code)) {
                        requiredResultProc(resultObject);
                    }
                    if (apiCallback != null) {
                        apiCallback.response(code, resultObject);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean requiredResultProc(final JSONObject resultObject) {
		// logined_state is set before parsing, so a reply missing flags still logs out; a missing
		// notiFlag leaves both flags unchanged.
		DataKeyUtil.setDBKey(mContext, "logined_state", "N");
		String notiFlag = "";
		String mktFlag = "";
		try {
			notiFlag = resultObject.getString("notiFlag");
			mktFlag = resultObject.getString("mktFlag");

			DataKeyUtil.setDBKey(mContext, "noti_flag", notiFlag);
			DataKeyUtil.setDBKey(mContext, "mkt_flag", mktFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
