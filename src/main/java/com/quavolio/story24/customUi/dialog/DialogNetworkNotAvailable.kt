/*
 * Shows a full-screen network error dialog that the user cannot close except through its retry
 * button. Each retry tap calls listener.onRetryClick() and then dismisses the dialog only if
 * isOnline reports a connection; otherwise the dialog stays open for another try. Key events,
 * outside touches and cancel are all blocked, and a failure in show() is swallowed.
 */
package com.quavolio.story24.customUi.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.quavolio.story24.R
import com.quavolio.story24.utils.isOnline

class DialogNetworkNotAvailable constructor(internal var mContext: Context, var listener: IDialogNetworkNotAvailableClickListener) : Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    lateinit var dialogView: View

    init {
        // Sets the window to fill the screen as soon as the dialog is created, before showDialog
        // runs.
        window!!.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)
    }

    fun showDialog() {
        dialogView = layoutInflater.inflate(R.layout.view_dialog_network_available, null)

        dialogView.findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onRetryClick()

                // onRetryClick runs before this check, so it gets a chance to act before
                // connectivity is tested.
                if(isOnline(context)){
                    dismiss()
                }
            }
        })

        // Window features must be requested before setContentView adds content, which is why this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(dialogView)
        setCanceledOnTouchOutside(false)

        setOnCancelListener { }
        // Returning true consumes every key, including back. Together with the empty cancel
        // listener and disabled outside touch, only retry can dismiss the dialog.
        setOnKeyListener { _, _, _ -> true }

        try {
            // If show() throws, the exception is dropped and the dialog simply does not appear.
            show()
        } catch (e: Exception) {

        }
    }

    interface IDialogNetworkNotAvailableClickListener {
        /**
         * Has an empty default body, so implementers may leave out onRetryClick.
         */
        fun onRetryClick(){

        }
    }

    companion object {
        const val DIALOG_PERMISSION_CHECK_SHOW = 0
    }
}
