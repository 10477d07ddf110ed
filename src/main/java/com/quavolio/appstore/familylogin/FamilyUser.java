/*
 * Holds one family account as five strings: id, device id, user number, access token and cookies.
 * Identity rests on the user id alone. addCookieManager expects the cookie string to be a JSON
 * array of cookie strings and installs each entry into the WebView CookieManager for a given URL.
 */
package com.quavolio.appstore.familylogin;

import android.text.TextUtils;
import android.webkit.CookieManager;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyUser {
    private String mUserId;
    private String mDeviceId;
    private String mUserNumber;
    private String mAuthToken;
    private String mCookies;

    protected FamilyUser(String id, String deviceId, String userNumber, String authToken, String cookies) {
        mUserId = id;
        mDeviceId = deviceId;
        mUserNumber = userNumber;
        mAuthToken = authToken;
        mCookies = cookies;
    }

    @Override
    public String toString() {
        // Prints only the id and device id, so the token and cookies stay out of logs.
        return String.format("FamilyUser(%s,%s,...)", mUserId, mDeviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FamilyUser))
            return false;

        FamilyUser user = (FamilyUser) obj;
        // Two users with the same id are equal even when their tokens or cookies differ; hashCode
        // matches this by hashing the id alone.
        return mUserId.equals(user.mUserId);
    }

    @Override
    public int hashCode() {
        return mUserId.hashCode();
    }

    public String getId() {
        return mUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getCookies() {
        return mCookies;
    }

    /**
     * Returns false only when the cookie string is null or empty. Otherwise it returns true,
     * including when JSON parsing fails and no cookie is set.
     */
    public boolean addCookieManager(String url) {
        if (TextUtils.isEmpty(mCookies))
            return false;

        JSONArray cookies = null;
        try {
            cookies = new JSONArray(mCookies);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cookies != null) {
            int cookieNbr = cookies.length();
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookieNbr; i++) {
                // optString yields an empty string for a missing entry, so such entries are
                // skipped by the check below.
                String cookie = cookies.optString(i);
                if (!TextUtils.isEmpty(cookie))
                    cookieManager.setCookie(url, cookie);
            }
        }
        return true;
    }
}
