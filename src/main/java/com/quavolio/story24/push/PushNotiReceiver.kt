/*
 * Handles the in-app push broadcast: when it carries a web URL, it opens MainActivity with that
 * URL plus the message id, mode and label code, marked as a push call.
 */
package com.quavolio.story24.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.Logger

class PushNotiReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.print("onReceive", Constants.LOGTAG)
        // A broadcast without a URL extra is ignored.
        intent.extras?.getString(Constants.EXTRA_KEY_WEBVIEW_URL)?.let {
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
                // SINGLE_TOP reuses a running MainActivity.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE, Constants.ACT_MAIN_PUSH)
                putExtra(Constants.EXTRA_KEY_WEBVIEW_URL, it)
                // Because of the !!, each of these three extras must be present, or onReceive
                // throws.
                putExtra(Constants.EXTRA_KEY_MSG_ID, intent.extras?.getString(Constants.EXTRA_KEY_MSG_ID)!!)
                putExtra(Constants.EXTRA_KEY_MSG_MODE, intent.extras?.getString(Constants.EXTRA_KEY_MSG_MODE)!!)
                putExtra(Constants.EXTRA_KEY_LABEL_CODE, intent.extras?.getString(Constants.EXTRA_KEY_LABEL_CODE)!!)
            }
            context.startActivity(mainIntent)
        }
    }
}
