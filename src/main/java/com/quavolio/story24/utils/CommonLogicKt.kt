@file:JvmName("CommonLogicKt")

package com.quavolio.story24.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.webkit.WebView
import android.widget.Toast
import com.quavolio.story24.R
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.customUi.dialog.DialogNetworkNotAvailable

/**
 * Returns false and shows a dialog when offline. Cancelling it finishes the host, so context must
 * be an Activity or the cast throws.
 */
fun showAlertOnlineCheck2(context: Context): Boolean {
    if (!isOnline(context)) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.title_alertdialog))
            .setMessage(context.getString(R.string.dialog_wireless_alert))

            .setPositiveButton(
                context.getString(R.string.dialog_button_ok)
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setNegativeButton(
                context.getString(R.string.dialog_goto_setting),

                ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Opens system settings so the user can turn on a network.
                context.startActivity(
                    Intent(
                        Settings.ACTION_SETTINGS
                    )
                )
            }
            .setOnCancelListener {
                val message: String = (context as Activity).localClassName
                context.finish()
            }
            .show()

        return false
    } else {
        return true
    }
}

/**
 * Only Wi-Fi or mobile counts, and connecting is treated as online. A missing NetworkInfo for a
 * type counts as not connected.
 */
fun isOnline(context: Context): Boolean {
    try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo?.state == NetworkInfo.State.CONNECTED || networkInfo?.state == NetworkInfo.State.CONNECTING) {
            return true
        } else {
            val networkInfo2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return if (networkInfo2?.state == NetworkInfo.State.CONNECTED || networkInfo2?.state == NetworkInfo.State.CONNECTING) {
                true
            } else
                false
        }
    } catch (e: NullPointerException) {
        // A null connectivity service fails the cast with NullPointerException, which is reported
        // as offline.
        return false
    }

}

fun showAlertOnlineCheck(
    context: Context,
    loadUrl: String?,
    webView: WebView?,
    isNeedReloadHub: Boolean
): Boolean {

    if (!isOnline(context)) {
        val builder = AlertDialog.Builder(context).apply {


            setTitle(context.getString(R.string.title_alertdialog))
            setMessage(context.getString(R.string.dialog_wireless_alert2))
            // Retry appears only when both a URL and a WebView are given. Any button closes the
            // dialog.
            if (loadUrl != null && webView != null)
                setPositiveButton(
                    context.getString(R.string.search_result_button_retry)
                ) { _, _ ->
                }
            setNegativeButton(
                context.getString(R.string.dialog_goto_setting),

                ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                context.startActivity(
                    Intent(
                        Settings.ACTION_SETTINGS
                    )
                )
            }

            setOnCancelListener {
            }
        }
        val alert: AlertDialog? = builder.create()
        if (alert != null && !alert.isShowing) {
            alert.show()
        }

        // False tells the caller the offline dialog is up.
        return false
    } else {
        return true
    }
}

/**
 * With isCancelable false, back and outside taps cannot close the dialog, only OK.
 */
fun showAlertBasic(
    context: Context,
    title: String,
    msg: String,
    isCancelable: Boolean = true
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(msg)

        .setPositiveButton(
            context.getString(R.string.dialog_button_ok)
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        .setCancelable(isCancelable).show()
}

/**
 * Retry reloads url only when back online; otherwise a toast repeats the offline message.
 */
fun showNetworkNotAvailableFullScreen(
    context: Context,
    url: String
) {

    DialogNetworkNotAvailable(
        context,
        object :
            DialogNetworkNotAvailable.IDialogNetworkNotAvailableClickListener {
            override fun dialogNetworkInterface() {
                if (isOnline(context)) {
                    // Hosts other than MainActivity do nothing on retry, even when online.
                    when (context) {
                        is MainActivity -> context.loadWebView(url)
                    }
                } else {
                    Toast.makeText(context,  context.getString(R.string.dialog_wireless_alert2), Toast.LENGTH_SHORT).show()
                }
            }
        }
    ).showDialog()


}
