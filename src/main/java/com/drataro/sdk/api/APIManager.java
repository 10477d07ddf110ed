/*
 * call starts a new thread for each request and posts request's two-slot result, code then JSON,
 * to the main thread. request checks the licence, the URL and the parameters in that order before
 * any network work, then encrypts, posts and decodes. result shapes each local failure. encrypt
 * and decrypt share cipher, so the key that encoded a request also decodes its answer. Licence,
 * URL, key and user id are read from storage anew on each request.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the PMS API server. Each call is a form POST to api_server_url + apiName with two fields:
 * "id" (the app user id, "" before deviceCert.m gave one) and "data" (the parameters' JSON,
 * AES-encrypted with the stored encKey, DEFAULT_ENC_KEY before one is stored, then Base64). The
 * answer is JSON {"code", "msg", "d"}; "d" is the result JSON encrypted with the same key. The
 * callback runs once, on the main thread, with the code and the result (the answer itself when it
 * carries no "d"). Client-side codes: 902 connection, 903 no answer, 904 no URL, 905 no parameters,
 * 106 encryption, 103 decryption, 104 unreadable JSON; while the stored licence is pending or expired,
 * every API but deviceCert.m (which can renew it) answers 906 or 907 without sending anything.
 */
public class APIManager implements IPMSConsts {
    /**
     * The result is never null, because request always puts a JSONObject in the second slot.
     */
    public interface APICallback {
        void response(String code, JSONObject result);
    }

    /**
     * In milliseconds; it applies to connecting and to each read separately, so a slow answer can
     * take longer than 10 s in total.
     */
    private static final int TIMEOUT = 10000;

    private final Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public APIManager(Context context) {
        mContext = context;
    }

    public void call(final String apiName, final JSONObject params, final APICallback apiCallback) {
        // Each call gets its own unpooled thread, so calls made together run in parallel and their
        // callbacks may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object[] answer = request(apiName, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apiCallback != null) {
                            apiCallback.response((String) answer[0], (JSONObject) answer[1]);
                        }
                    }
                });
            }
        }, "PMS-" + apiName).start();
    }

    private Object[] request(String apiName, JSONObject params) {
        String license = PMSUtil.getLicenseFlag(mContext);
        // deviceCert.m is let through so a pending or expired licence can still be renewed.
        if (!API_DEVICE_CERT.equals(apiName)
                && (LICENSE_PENDING.equals(license) || LICENSE_EXPIRED.equals(license))) {
            return result(LICENSE_PENDING.equals(license) ? CODE_LICENSE_PENDING : CODE_LICENSE_EXPIRED,
                    "license " + license);
        }
        // The URL is joined to apiName with nothing between them, so api_server_url must already
        // end with whatever separator the path needs, such as a slash.
        String serverUrl = PMSUtil.getServerUrl(mContext);
        if (StringUtil.isEmpty(serverUrl)) {
            return result(CODE_URL_IS_NULL, "api server url is empty");
        }
        if (params == null) {
            return result(CODE_PARAMS_IS_NULL, "params is null");
        }
        // The key is read once here and reused to decrypt the answer, so a key stored while this
        // call is in flight does not affect it.
        String key = PMSUtil.getEncKey(mContext);
        if (StringUtil.isEmpty(key)) {
            key = DEFAULT_ENC_KEY;
        }

        String body;
        try {
            // Both values are URL-encoded because Base64 text can hold '+', '/' and '='. A failed
            // encryption, such as one with a key of the wrong length, is reported as 106.
            body = "id=" + URLEncoder.encode(PMSUtil.getAppUserId(mContext), "UTF-8")
                    + "&" + KEY_ENC_PARAM + "=" + URLEncoder.encode(encrypt(key, params.toString()), "UTF-8");
        } catch (Exception e) {
            return result(CODE_ENCRYPT_ERROR, String.valueOf(e.getMessage()));
        }

        String text;
        try {
            CLog.d("API " + apiName + " " + params);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + apiName).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200 counts as a connection error (902), and the body of that
            // answer is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return result(CODE_CONNECTION_ERROR, "http " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            conn.disconnect();
        } catch (Exception e) {
            CLog.e("API " + apiName + " " + e);
            return result(CODE_CONNECTION_ERROR, String.valueOf(e.getMessage()));
        }
        if (StringUtil.isEmpty(text.trim())) {
            return result(CODE_NOT_RESPONSE, "empty answer");
        }

        try {
            JSONObject answer = new JSONObject(text);
            // An answer without "code" gets CODE_NOT_RESPONSE, so the caller sees 903 even though
            // text came back.
            String code = answer.optString(KEY_API_CODE, CODE_NOT_RESPONSE);
            // isNull is true both for a missing "d" and for JSON null; in either case the whole
            // answer, with its code and msg, becomes the result.
            if (answer.isNull(KEY_API_DEFAULT)) {
                return new Object[] { code, answer };
            }
            String plain;
            try {
                // Bad Base64, a wrong key or bad padding all end up here as 103. Decrypted text
                // that is not a JSON object falls to the outer catch as 104.
                plain = decrypt(key, answer.getString(KEY_API_DEFAULT));
            } catch (Exception e) {
                return result(CODE_DECRPYT_FAIL, String.valueOf(e.getMessage()));
            }
            CLog.d("API " + apiName + " " + code + " " + plain);
            return new Object[] { code, new JSONObject(plain) };
        } catch (JSONException e) {
            return result(CODE_PARSING_JSON_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Local failures take the shape of server answers, {"code", "msg"}, with the code repeated in
     * slot 0, so callers read both kinds the same way.
     */
    private static Object[] result(String code, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_API_CODE, code);
            obj.put(KEY_API_MSG, msg);
        } catch (JSONException e) {
            // put with a String key and value does not fail
        }
        return new Object[] { code, obj };
    }

    /**
     * The key's UTF-8 bytes are the raw AES key, and init throws unless they are 16, 24 or 32
     * bytes long. With ECB no IV is made or sent.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /**
     * NO_WRAP gives one-line Base64 with no line breaks, which the form field then carries
     * URL-encoded.
     */
    static String encrypt(String key, String plain) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    static String decrypt(String key, String data) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
