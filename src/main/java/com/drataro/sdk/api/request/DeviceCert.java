/*
 * Registers the device with the server through "deviceCert.m" and applies the server's reply to
 * local settings. request runs on an AsyncTask and makes sure a device token exists. It then waits
 * briefly for a push token and the phone-state permission, fetches a new push token when none is
 * stored, and sends getParam's payload. On a "000" reply, requiredResultProc stores ids and keys,
 * applies license and halt flags, reconciles notification flags, flushes queued read and click
 * reports, adjusts the MQTT service and may send the daily log through setCollectLog. Every reply
 * code is posted through publishProgress, so onProgressUpdate hands it to the caller on the main
 * thread.
 */
package com.drataro.sdk.api.request;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.push.FCMRequestToken;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {
	public DeviceCert(final Context context) {
		super(context);
	}

	/**
	 * Builds the payload from the stored app key, uuid, push token and customer id, plus app, SDK,
	 * OS and device details; "os", "mktVer" and "sessCnt" are fixed strings. If a put throws, it
	 * returns null, and that null is passed to apiManager.call unchanged.
	 */
	public JSONObject getParam() {
		try {
			JSONObject pkg = new JSONObject();
			pkg.put("appKey", PMSUtil.getApplicationKey(mContext));
			pkg.put("uuid", PMSUtil.getUUID(mContext));
			pkg.put("pushToken", PMSUtil.getGCMToken(mContext));
			pkg.put("custId", PMSUtil.getCustId(mContext));
			pkg.put("appVer", PhoneState.getAppVersion(mContext));
			pkg.put("sdkVer", IPMSConsts.PMS_VERSION);
			pkg.put("os", "A");
			pkg.put("osVer", PhoneState.getOsVersion());
			pkg.put("device", PhoneState.getDeviceName());
			pkg.put("mktVer", "Y");
			pkg.put("sessCnt", "1");
			return pkg;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The result reaches apiCallback only through onProgressUpdate; the Boolean returned by
	 * doInBackground is not read. A null apiCallback means replies are applied but not reported.
	 */
	public void request(final APIManager.APICallback apiCallback) {
		new AsyncTask<String, Object, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					PMSUtil.getCustId(mContext);
					// createDeviceToken reports whether a new device id was made or one already
					// existed; the answer is only logged.
					boolean isCreated = PhoneState
							.createDeviceToken(mContext);
					
					CLog.i("Device Cert request get UUID : "+(isCreated ? "Created" : "Exists"));

					// Each count caps its loop at a single 2-second sleep, so the background
					// thread waits at most about four seconds before sending. An empty token and
					// the "noToken" marker both count as missing.
					final int pushSleepCount = 1;
					final int permissionSleepCount = 1;
					int i = 0;

					// wait once for the push token to arrive
					while (i < pushSleepCount
							&& (StringUtil.isEmpty(PMSUtil
									.getGCMToken(mContext)) || "noToken"
									.equals(PMSUtil.getGCMToken(mContext)))) {
						try {
							CLog.i("deviceCert:pushToken is null, sleep(2000)");
							// The counter is bumped before sleeping, so an interrupted sleep still
							// ends the loop.
							i++;
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Runtime permissions exist only above API 22, so older devices skip the
					// permission wait.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						i = 0;
						while (i < permissionSleepCount
								&& ContextCompat.checkSelfPermission(mContext,
										Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
							CLog.i("deviceCert:UUID is null, sleep(2000)");
							if (i == 0) {
								// The permission is requested only on the first pass. mContext
								// must be an Activity here; any other Context throws
								// ClassCastException, the outer catch returns false and
								// deviceCert.m is not sent.
								ActivityCompat.requestPermissions(
										(Activity) mContext,
										new String[] { Manifest.permission.READ_PHONE_STATE },
										0);
							}
							try {
								i++;
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// The "noToken" marker under registration_id also counts as missing, so a
					// device whose earlier fetch stored the marker fetches again.
					if (StringUtil.isEmpty(PMSUtil.getGCMToken(mContext))
							|| DataKeyUtil.getDBKey(mContext,
									"registration_id").equals("noToken")) {
						CLog.i("DeviceCert:no push token");

						// The marker is stored before the fetch, so a later request takes this
						// branch again unless the key is overwritten meanwhile.
						DataKeyUtil.setDBKey(mContext,
								"registration_id", "noToken");

						new FCMRequestToken(mContext, PMSUtil
								.getGCMProjectId(mContext),
								new FCMRequestToken.Callback() {
									@Override
									public void callback(boolean result,
											String token) {
										CLog.d("FCMRequestToken " + result
												+ " / " + token);
										try {
											// deviceCert.m is sent from the token callback whether
											// result is true or false, so registration goes out
											// even without a token; getParam rereads the stored
											// token at this point.
											apiManager
													.call("deviceCert.m",
															getParam(),
															new APIManager.APICallback() {
																@Override
																public void response(
																		String code,
																		JSONObject resultObject) {
																	if ("000".equals(code)) {
																		// The status is set before requiredResultProc runs,
																		// so it stays set even if that method stops at a
																		// missing field.
																		PMSUtil.setDeviceCertStatus(
																				mContext,
																				"devicecert_complete");
																		requiredResultProc(resultObject);
																	}
																	// Every code, failures included, is posted so the
																	// caller always hears back once the call answers.
																	publishProgress(
																			code,
																			resultObject);
																}
															});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).execute();
					} else {
						// Same reply handling as the token-callback branch; the two blocks must be
						// kept alike.
						apiManager.call("deviceCert.m", getParam(),
								new APIManager.APICallback() {
									@Override
									public void response(String code,
											JSONObject resultObject) {
										if ("000".equals(code)) {
											PMSUtil.setDeviceCertStatus(
													mContext,
													"devicecert_complete");
											requiredResultProc(resultObject);
										}
										publishProgress(code, resultObject);
									}
								});
					}
				} catch (Exception e) {
					// Any exception before the call, such as the Activity cast, ends the task
					// without calling apiCallback.
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if (apiCallback != null) {
					// values[0] is the code and values[1] the reply object, in the order
					// publishProgress receives them.
					apiCallback.response((String) values[0],
							(JSONObject) values[1]);
				}
			}
		}.execute();
	}

	/**
	 * getString throws for a missing key and the catch skips every later step, so appUserId,
	 * encKey, collectApiLogFlag, collectPrivateLogFlag, msgFlag, notiFlag and mktFlag must all be
	 * present, plus privateFlag when MQTT is on; license and sdkHalt are optional.
	 */
	private boolean requiredResultProc(final JSONObject resultObject) {
		try {
			PMSUtil.setAppUserId(mContext, resultObject.getString("appUserId"));
			PMSUtil.setEncKey(mContext, resultObject.getString("encKey"));
			if (resultObject.has("license")) {
				PMSUtil.setLicenseFlag(mContext,
						resultObject.getString("license"));
				// License "E" or "P" stops the MQTT service; any other value leaves it running.
				if ("E".equals(PMSUtil.getLicenseFlag(mContext))
						|| "P".equals(PMSUtil.getLicenseFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}
			if (resultObject.has("sdkHalt")) {
				PMSUtil.setSDKLockFlag(mContext,
						resultObject.getString("sdkHalt"));
				// This stop can be followed by an MQTT.START broadcast from the MQTT block below
				// when privateFlag is "Y".
				if ("Y".equals(PMSUtil.getSDKLockFlag(mContext))) {
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}

			}

			DataKeyUtil.setDBKey(mContext, "api_log_flag",
					resultObject.getString("collectApiLogFlag"));
			DataKeyUtil.setDBKey(mContext, "private_log_flag",
					resultObject.getString("collectPrivateLogFlag"));
			// logined_cust_id is what LoginPms compares against to decide whether to wipe stored
			// messages.
			if (!StringUtil.isEmpty(PMSUtil.getCustId(mContext))) {
				DataKeyUtil.setDBKey(mContext, "logined_cust_id",
						PMSUtil.getCustId(mContext));
			}

			String push_inbox = resultObject.getString("msgFlag");
			String push_noti = resultObject.getString("notiFlag");
			String push_marketing = resultObject.getString("mktFlag");
			// Server flags only fill stored flags that are empty, so earlier local choices win.
			// Example: stored msg_flag "N" and server "Y": the stored "N" stays and is sent back
			// by the check below.
			if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext,
					"msg_flag"))) {
				DataKeyUtil.setDBKey(mContext, "msg_flag", push_inbox);
			}
			if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext,
					"noti_flag"))) {
				DataKeyUtil.setDBKey(mContext, "noti_flag", push_noti);
			}
			if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext,
					"mkt_flag"))) {
				DataKeyUtil.setDBKey(mContext, "mkt_flag",
						push_marketing);
			}

			// If any stored flag differs from the server's, SetConfig sends the stored values to
			// the server. The stored flags are left unchanged here.
			if (!DataKeyUtil.getDBKey(mContext, "msg_flag").equals(
					push_inbox)
					|| !DataKeyUtil.getDBKey(mContext, "noti_flag")
							.equals(push_noti)
					|| !DataKeyUtil.getDBKey(mContext, "mkt_flag")
							.equals(push_marketing)) {
				SetConfig config = new SetConfig(mContext);
				config.request(DataKeyUtil.getDBKey(mContext, "msg_flag"),
						DataKeyUtil.getDBKey(mContext, "noti_flag"),
						DataKeyUtil.getDBKey(mContext, "mkt_flag"), null);
			}

			JSONArray readArray = PMSUtil.arrayFromPrefs(mContext,
					"read_list");
			// Queued read reports go in one batch; the list is cleared only on success, so failed
			// sends stay queued for the next registration.
			if (readArray.length() > 0) {
				ReadMsg readMsg = new ReadMsg(mContext);
				readMsg.request(readArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject result) {
						if (IPMSConsts.CODE_SUCCESS.equals(code)) {
							new Prefs(mContext).putString("read_list", "");
						}
						// On a parse-error code, entries that are not JSON objects are rebuilt in
						// place with getReadParam and the batch is resent once; a second failure
						// leaves the list queued.
						if (IPMSConsts.CODE_PARSING_JSON_ERROR.equals(code)) {
							final ReadMsg readMsg = new ReadMsg(mContext);
							for (int i = 0; i < readArray.length(); i++) {
								try {
									if (!(readArray.get(i) instanceof JSONObject)) {
										readArray
												.put(i,
														PMSUtil.getReadParam(readArray
																.getString(i)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							readMsg.request(readArray, new APIManager.APICallback() {
								@Override
								public void response(String retryCode, JSONObject retryResult) {
									if (IPMSConsts.CODE_SUCCESS.equals(retryCode)) {
										new Prefs(mContext).putString(
												"read_list", "");
									}
								}
							});
						}
					}
				});
			} else {
				CLog.i("readArray is null");
			}

			JSONArray clickArray = PMSUtil.arrayFromPrefs(mContext,
					"click_list");
			if (clickArray.length() > 0) {
				ClickMsg clickMsg = new ClickMsg(mContext);
				// Click reports are cleared only on success and, unlike read reports, are not
				// retried here.
				clickMsg.request(clickArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject result) {
						if (IPMSConsts.CODE_SUCCESS.equals(code)) {
							new Prefs(mContext).putString("click_list", "");
						}
					}
				});
			} else {
				CLog.i("clickArray is null");
			}

			if ("Y".equals(PMSUtil.getMQTTFlag(mContext))) {
				// privateFlag is read only when the MQTT flag is "Y"; if it is missing, the
				// exception also skips setCollectLog.
				String privateFlag = resultObject.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag",
						privateFlag);
				if ("Y".equals(privateFlag)) {
					String newProtocol = resultObject
							.getString("privateProtocol");
					String newScheme = "";
					try {
						// A null server URL or a URI without a scheme throws NullPointerException,
						// handled below by storing the protocol without stopping the service. A
						// malformed URL throws URISyntaxException instead, which reaches the outer
						// catch and skips the broadcast and log steps.
						URI uriMQTT = new URI(
								PMSUtil.getMQTTServerUrl(mContext));
						// Maps the server letter to a URI scheme: "T" gives "t" + "cp" = "tcp",
						// and "S" gives "ssl". Any other letter leaves newScheme empty, so the
						// scheme never matches and the service is stopped.
						if (newProtocol.equals("T")) {
							newScheme = "" + newProtocol.toLowerCase() + "cp";
						} else if (newProtocol.equals("S")) {
							newScheme = "" + newProtocol.toLowerCase() + "sl";
						}

						// private_protocol is saved either way; only a scheme mismatch also stops
						// the running service before the start broadcast.
						if (uriMQTT.getScheme().equals(newScheme)) {
							DataKeyUtil.setDBKey(mContext,
									"private_protocol", newProtocol);
						} else {
							DataKeyUtil.setDBKey(mContext,
									"private_protocol", newProtocol);
							mContext.stopService(new Intent(mContext,
									MQTTService.class));

						}
					} catch (NullPointerException e) {
						DataKeyUtil.setDBKey(mContext,
								"private_protocol", newProtocol);
					}
					// The start broadcast follows every protocol update, including the null-URL
					// case.
					Intent i = new Intent(mContext, RestartReceiver.class);
					i.setAction("MQTT.START");
					mContext.sendBroadcast(i);
				} else {
					// Any privateFlag other than "Y" stops the service with no restart.
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// Log collection runs unless both flags are "N". Example: api "N" and private "Y" runs
			// setCollectLog.
			if (!("N".equals(DataKeyUtil.getDBKey(mContext,
					"api_log_flag")) && "N"
					.equals(DataKeyUtil.getDBKey(mContext,
							"private_log_flag")))) {
				setCollectLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends CollectLog at most once a day, using "yesterday" as the date the send window began and
	 * "oneday_log" as the due flag. If isDateAfter throws, isAfterDay stays false and the stored
	 * flag alone decides.
	 */
	private void setCollectLog() {
		String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
		String today = DateUtil.getNowDateMo();
		boolean isAfterDay = false;
		try {
			isAfterDay = DateUtil.isDateAfter(yesterday, today);
		} catch (Exception e1) {
		}
		// a new day since the last sent log: the log is due again
		if (isAfterDay)
			DataKeyUtil.setDBKey(mContext, "oneday_log", "Y");

		// 하루에 한번만 전송처리
		if (!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))) {
			// On first run, today's date is stored and used; an unset oneday_log is not "N", so it
			// also allows a send.
			if (yesterday.equals("")) {
				yesterday = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", yesterday); // 다음 날로 넘길때 체크 용
			}
			// A failed send leaves both keys as they were, so the next registration tries again.
			CollectLog collectLog = new CollectLog(mContext);
			collectLog.request(yesterday, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject result) {
					// sent: nothing more today, and the next day is counted from today
					if (IPMSConsts.CODE_SUCCESS.equals(code)) {
						DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
						DataKeyUtil.setDBKey(mContext, "yesterday", today);
					}
				}
			});
		}
	}
}
