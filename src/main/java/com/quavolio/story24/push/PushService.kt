/*
 * Turns each push payload from the BelnoVex listener into a system notification. While the app is
 * in the foreground, it also broadcasts the same data to PushNotiReceiver. notifyPush parses the
 * bundle once. One lambda copies the URL, message id, mode and label code into both the tap intent
 * and the broadcast, so both paths hand MainActivity the same extras. An image URL adds a big
 * picture when the bitmap loads.
 */
package com.quavolio.story24.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.belnovex.android.BelnoVexFcmListener
import com.quavolio.story24.R
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.core.Story24Application
import com.quavolio.story24.webView.Yes24WebViewUtil

class PushService : BelnoVexFcmListener() {

    companion object {
        /**
         * Must match the channel created in PushManager.createNotificationChannel, or on API 26
         * and above the notification has no channel to post to.
         */
        const val channelId = "0"
    }

    override fun onMessage(context: Context, data: Bundle?) {
        // A null bundle posts nothing.
        data?.let {
            notifyPush(it)
        }
    }

    private fun notifyPush(data: Bundle) {
        val parsed = BelnoVexData.parse(data)
        // Fills an intent with the push payload
        val applyPushData: (Intent) -> Intent = { intent ->
            intent.apply {
                putExtra(Constants.EXTRA_KEY_WEBVIEW_URL, parsed.webLink)
                putExtra(Constants.EXTRA_KEY_MSG_ID, parsed.msgTag)
                putExtra(Constants.EXTRA_KEY_MSG_MODE, parsed.code)
                putExtra(Constants.EXTRA_KEY_LABEL_CODE, parsed.labelCode)
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                action = Constants.STORY24_PUSH_ACTION
            }
        }
        // The time-based request code gives each notification its own PendingIntent, so tapping an
        // older one still delivers that message's extras.
        val contentIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(), applyPushData(Intent(this, MainActivity::class.java))
            , PendingIntent.FLAG_CANCEL_CURRENT)
        val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(largeIcon)
            .setContentTitle(parsed.title)
            .setContentText(parsed.message)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)

        // Judge define image
        if (parsed.hasImg()) {
            // Make big image
            val bigImage = Yes24WebViewUtil.getBitmapFromURL(parsed.imgUrl)
            // If the download yields null, the notification keeps the plain text style.
            bigImage?.let {
                builder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(it)
                )
            }
        }

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The current time in milliseconds, truncated to Int, is the id, so a new notification
        // does not replace earlier ones.
        nm.notify(System.currentTimeMillis().toInt(), builder.build())
        if (Story24Application.isForeground) {
            // setPackage keeps the broadcast inside this app, matching the not-exported
            // registration in PushManager.
            sendBroadcast(applyPushData(Intent(Constants.STORY24_PUSH_ACTION).setPackage(packageName)))
        }
    }
}
