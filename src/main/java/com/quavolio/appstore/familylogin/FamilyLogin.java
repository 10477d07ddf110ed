/*
 * Sends login and logout requests to an app-store activity chosen by an action string from
 * resources, and falls back to the store's download page when no activity handles it. Results come
 * back to the calling Activity's onActivityResult under the given requestCode. parseLoginIntent
 * turns a result or broadcast intent into a FamilyUser only when all five required extras are
 * present and non-empty.
 */
package com.quavolio.appstore.familylogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class FamilyLogin {
    public static final String ACTION_FAMILY_USER_CHANGED = "com.quavolio.appstore.FAMILY_ID_CHG";

    public static void internal_requestLogin(Activity act, int requestCode, boolean create_if_need) {
        if (act == null)
            return;
        // The action name comes from R.string.action_login, so the target activity can be changed
        // without code changes. The package name tells the store which app is asking.
        Intent intent = new Intent(act.getString(R.string.action_login));
        intent.putExtra("package_name", act.getPackageName());
        intent.putExtra("create_if_need", create_if_need);
        boolean startSuccess = false;
        // ActivityNotFoundException means no installed activity matches the action. That is the
        // case the store-download fallback below handles.
        try {
            act.startActivityForResult(intent, requestCode);
            startSuccess = true;
        } catch(ActivityNotFoundException e) {
            startSuccess = false;
        }
        // The fallback opens appstore_down_url with ACTION_VIEW via startActivity, so no result is
        // delivered for requestCode.
        if (startSuccess == false)
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(act.getString(R.string.appstore_down_url))));
    }

    public static void internal_requestLogout(Activity act, int requestCode) {
        if (act == null)
            return;
        Intent intent = new Intent(act.getString(R.string.action_logout));
        intent.putExtra("package_name", act.getPackageName());
        boolean startSuccess = false;
        try {
            act.startActivityForResult(intent, requestCode);
            startSuccess = true;
        } catch(ActivityNotFoundException e) {
            startSuccess = false;
        }
        if (startSuccess == false)
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(act.getString(R.string.appstore_down_url))));
    }

    /**
     * The extras are checked in order: id, device_id, user_number, access_token, cookies. The
     * first null or empty value returns null, so a partial login never yields a FamilyUser.
     */
    private static FamilyUser _parseLoginIntent(Intent intent) {
        String id = intent.getStringExtra("id");
        if (TextUtils.isEmpty(id))
            return null;

        String deviceId = intent.getStringExtra("device_id");
        if (TextUtils.isEmpty(deviceId))
            return null;

        String userNumber = intent.getStringExtra("user_number");
        if (TextUtils.isEmpty(userNumber))
            return null;

        String token = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(token))
            return null;

        String cookies = intent.getStringExtra("cookies");
        if (TextUtils.isEmpty(cookies))
            return null;

        return new FamilyUser(id, deviceId, userNumber, token, cookies);
    }

    /**
     * Public entry point that adds the null-intent guard before parsing.
     */
    public static FamilyUser parseLoginIntent(Intent intent) {
        if (intent == null)
            return null;

        return _parseLoginIntent(intent);
    }

    public static void requestLogin(Activity act, int requestCode, boolean create_if_need) {
        internal_requestLogin(act, requestCode, create_if_need);
    }

    /**
     * Defaults create_if_need to false.
     */
    public static void requestLogin(Activity act, int requestCode) {
        requestLogin(act, requestCode, false);
    }

    public static void requestLogout(Activity act, int requestCode) {
        internal_requestLogout(act, requestCode);
    }
}
