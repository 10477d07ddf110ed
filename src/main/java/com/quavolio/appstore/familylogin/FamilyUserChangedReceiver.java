/*
 * Logs family-account change broadcasts sent with FamilyLogin's action, parsing the user only when
 * the cause says the account changed.
 */
package com.quavolio.appstore.familylogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FamilyUserChangedReceiver extends BroadcastReceiver {
    public static final String TAG = "FamilyChangedReceiver";
    public static final int REASON_CHANGED = 1;
    public static final int REASON_REMOVED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FamilyLogin.ACTION_FAMILY_USER_CHANGED.equals(intent.getAction())) {
            // -1 marks a missing cause and matches neither reason constant.
            int cause = intent.getIntExtra("cause", -1);
            FamilyUser user = null;
            // For REASON_REMOVED or an unknown cause, user stays null and the log shows "null".
            if (cause == REASON_CHANGED)
                user = FamilyLogin.parseLoginIntent(intent);
            Log.i(TAG, "reason=" + cause + ", " + user);
        }
    }
}
