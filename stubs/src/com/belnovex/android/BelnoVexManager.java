/*
 * Stand-in for the push SDK's manager (com.belnovex.android), which the registry does not serve. It
 * plays the push service in-process, with no app key or secret: the service's state for this device
 * is kept in the SDK's preferences (SPUtility) - the device index (key "IDX", which
 * GCMConstants.getDeviceIDX reads), the identity, the tags, the push and ad-push flags and the read
 * reports - and each request changes it at once and answers its listener on the main thread:
 * onComplete("200", "OK", <the changed state as JSON>), or onError("404", ...) when no device was
 * registered (every request but setDevice needs one) and onError("400", ...) for an empty value.
 * Tests read the state back with the plain getters at the end.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BelnoVexManager {
    private static final Object LOCK = new Object();
    private static final String KEY_IDX = "IDX";
    private static final String KEY_IDENTITY = "identity";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_PUSH_ALIVE = "push_alive";
    private static final String KEY_AD_PUSH = "ad_push";
    private static final String KEY_READ_REPORTS = "read_reports";

    private final Context context;

    private BelnoVexManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static BelnoVexManager getInstance(Context context) {
        return new BelnoVexManager(context);
    }

    private SPUtility prefs() {
        return SPUtility.a(context);
    }

    /** Registers this device (keeping its index when it has one) and answers {"idx"}. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        String idx;
        synchronized (LOCK) {
            idx = prefs().b(KEY_IDX);
            if (idx.isEmpty()) {
                idx = UUID.randomUUID().toString();
                prefs().a(KEY_IDX, idx);
            }
        }
        complete(listener, result());
    }

    /** Records that the message msgTag was read, with its mode and label code. */
    public void checkPush(String msgTag, String mode, String labelCode, NetworkUtility.ObjectListener listener) {
        if (!registered(listener) || empty(listener, "msgTag", msgTag)) return;
        try {
            JSONObject report = new JSONObject().put("msgTag", msgTag).put("mode", mode).put("labelCode", labelCode);
            synchronized (LOCK) {
                JSONArray reports = array(KEY_READ_REPORTS);
                reports.put(report);
                prefs().a(KEY_READ_REPORTS, reports.toString());
            }
            complete(listener, result().put("msgTag", msgTag).put("mode", mode).put("labelCode", labelCode));
        } catch (JSONException e) {
            error(listener, "500", e.getMessage());
        }
    }

    public void setPushAlive(Boolean alive, NetworkUtility.ObjectListener listener) {
        setFlag(KEY_PUSH_ALIVE, alive, listener);
    }

    public void setAdvertisePushEnable(Boolean enable, NetworkUtility.ObjectListener listener) {
        setFlag(KEY_AD_PUSH, enable, listener);
    }

    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        if (!registered(listener) || empty(listener, "identity", identity)) return;
        prefs().a(KEY_IDENTITY, identity);
        complete(listener, result());
    }

    public void removeIdentity(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        prefs().a(KEY_IDENTITY, "");
        complete(listener, result());
    }

    /** Adds each comma-separated tag of tags that the device does not have yet. */
    public void setTag(String tags, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        List<String> added = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) added.add(tag.trim());
            }
        }
        if (added.isEmpty()) {
            error(listener, "400", "tag is empty");
            return;
        }
        synchronized (LOCK) {
            List<String> current = getTags();
            for (String tag : added) {
                if (!current.contains(tag)) current.add(tag);
            }
            prefs().a(KEY_TAGS, new JSONArray(current).toString());
        }
        complete(listener, result());
    }

    public void removeAllTag(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        prefs().a(KEY_TAGS, "");
        complete(listener, result());
    }

    private void setFlag(String key, Boolean value, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        if (value == null) {
            error(listener, "400", key + " is empty");
            return;
        }
        prefs().a(key, String.valueOf(value));
        complete(listener, result());
    }

    private boolean registered(NetworkUtility.ObjectListener listener) {
        if (isDeviceRegistered()) return true;
        error(listener, "404", "device not registered");
        return false;
    }

    private boolean empty(NetworkUtility.ObjectListener listener, String name, String value) {
        if (value != null && !value.isEmpty()) return false;
        error(listener, "400", name + " is empty");
        return true;
    }

    /** The device's state as the service answers it. */
    private JSONObject result() {
        JSONObject json = new JSONObject();
        try {
            json.put("idx", getDeviceIdx())
                    .put("identity", getIdentity() == null ? "" : getIdentity())
                    .put("tags", new JSONArray(getTags()))
                    .put("pushAlive", isPushAlive())
                    .put("adPush", isAdvertisePushEnable());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private JSONArray array(String key) {
        String stored = prefs().b(key);
        if (stored.isEmpty()) return new JSONArray();
        try {
            return new JSONArray(stored);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void complete(final NetworkUtility.ObjectListener listener, final JSONObject json) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("200", "OK", json);
            }
        });
    }

    private static void error(final NetworkUtility.ObjectListener listener, final String code, final String message) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
    }

    // ---- read-back of the service's state for this device ----

    public boolean isDeviceRegistered() {
        return !prefs().b(KEY_IDX).isEmpty();
    }

    /** The device index given by setDevice, or null before it. */
    public String getDeviceIdx() {
        String idx = prefs().b(KEY_IDX);
        return idx.isEmpty() ? null : idx;
    }

    /** The identity set, or null when none is. */
    public String getIdentity() {
        String identity = prefs().b(KEY_IDENTITY);
        return identity.isEmpty() ? null : identity;
    }

    /** The device's tags in the order they were first set. */
    public List<String> getTags() {
        JSONArray tags = array(KEY_TAGS);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            list.add(tags.optString(i));
        }
        return list;
    }

    public boolean isPushAlive() {
        return Boolean.parseBoolean(prefs().b(KEY_PUSH_ALIVE));
    }

    public boolean isAdvertisePushEnable() {
        return Boolean.parseBoolean(prefs().b(KEY_AD_PUSH));
    }

    /** The read reports of checkPush, oldest first, each {"msgTag", "mode", "labelCode"}. */
    public List<JSONObject> getReadReports() {
        JSONArray reports = array(KEY_READ_REPORTS);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < reports.length(); i++) {
            list.add(reports.optJSONObject(i));
        }
        return list;
    }
}
