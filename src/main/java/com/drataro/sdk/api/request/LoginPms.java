/*
 * Logs a customer in through "loginPms.m". request stores the customer id first. If the id differs
 * from logined_cust_id, which DeviceCert and this reply handler set, request wipes the local
 * message store and resets max_user_msg_id to "-1" before the call. A successful reply records the
 * login and overwrites the stored notification and marketing flags.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {
	public LoginPms(Context context) {
		super(context);

	}

	public JSONObject getParam(String custId, JSONObject extra) {

		try {
			JSONObject pkg = new JSONObject();
			pkg.put("custId", custId);
			pkg.put("mktVer", "Y");
			if (extra != null)
				pkg.put("userData", extra);
			return pkg;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void request(String custId, JSONObject extra,
			final APIManager.APICallback apiCallback) {

		try {
			DataKeyUtil.setDBKey(mContext, "cust_id", custId);

			// A null custId throws here after being stored; the catch swallows it, no call is made
			// and apiCallback is never called.
			if (!custId.equals(DataKeyUtil.getDBKey(mContext,
					"logined_cust_id"))) {
				CLog.i("LoginPms:new user");
				mDB.deleteAll();
				DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
			}

			apiManager.call("loginPms.m", getParam(custId, extra),
					new APIManager.APICallback() {
						@Override
						public void response(
								String code,
								JSONObject resultObject) {
							if (IPMSConsts.CODE_SUCCESS.equals(code)) {
								requiredResultProc(resultObject);
							}
							if (apiCallback != null)
								apiCallback.response(code, resultObject);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiredResultProc(final JSONObject resultObject) {
		// Reads the customer id that request stored before the call, so a non-empty id marks the
		// login.
		if (!StringUtil.isEmpty(PMSUtil.getCustId(mContext))) {
			DataKeyUtil.setDBKey(mContext, "logined_cust_id",
					PMSUtil.getCustId(mContext));
			DataKeyUtil.setDBKey(mContext, "logined_state", "Y");
		}
		try {
			// Unlike DeviceCert, which only fills empty flags, login overwrites both; a missing
			// notiFlag leaves both unchanged.
			DataKeyUtil.setDBKey(mContext, "noti_flag",
					resultObject.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag",
					resultObject.getString("mktFlag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
