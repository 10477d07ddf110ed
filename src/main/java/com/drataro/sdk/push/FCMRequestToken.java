package com.drataro.sdk.push;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.StringUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks Firebase Cloud Messaging for this app's push token, stores it under "registration_id" and
 * reports it. The callback runs once: (true, token), or (false, null) when Firebase gives no token
 * (no FirebaseApp set up, no network, no Play services).
 */
public class FCMRequestToken {
    public interface Callback {
        void callback(boolean result, String token);
    }

    private final Context mContext;
    private final String projectId;
    private final Callback mCallback;

    public FCMRequestToken(Context context, String projectId, Callback callback) {
        this.mContext = context;
        this.projectId = projectId;
        this.mCallback = callback;
    }

    public void execute() {
        CLog.i("FCMRequestToken sender " + projectId);
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String token = task.isSuccessful() ? task.getResult() : null;
                    if (StringUtil.isEmpty(token)) {
                        CLog.w("FCMRequestToken failed " + task.getException());
                        done(false, null);
                    } else {
                        DataKeyUtil.setDBKey(mContext, IPMSConsts.DB_GCM_TOKEN, token);
                        done(true, token);
                    }
                }
            });
        } catch (Exception e) {
            CLog.w("FCMRequestToken " + e.getMessage());
            done(false, null);
        }
    }

    private void done(boolean result, String token) {
        if (mCallback != null) {
            mCallback.callback(result, token);
        }
    }
}
