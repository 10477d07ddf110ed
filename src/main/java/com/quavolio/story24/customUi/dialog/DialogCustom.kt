/*
 * Shows a marketing push consent dialog whose answer is sent to the server in the background. The
 * constructor gives the window a transparent background. dialogMarketingPushShow inflates the
 * layout, wires both buttons to setConfigPMS and then dismisses. SetNotiUsed runs the set or unset
 * API call on a new thread. Touching outside the dialog and pressing back do not close it.
 */
package com.quavolio.story24.customUi.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.quavolio.story24.R
import com.quavolio.story24.api.ApiProduct
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.data.DataCommonType
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.showAlertOnlineCheck2

class DialogCustom(
    mContext: Context,
    gubun: Int
) : Dialog(mContext) {
    internal var mContext: Context
    lateinit var dialogView: View

    private val cLogic = CommonLogic.getInstance()

    init {
        this.mContext = mContext
        val back = ColorDrawable(Color.TRANSPARENT)
        // A transparent window background hides the default dialog frame, so only the inflated
        // layout is visible.
        window!!.setBackgroundDrawable(back)
    }

    fun dialogMarketingPushShow(notiFlag:String){
        // When this check returns false, nothing is inflated or shown.
        if(!showAlertOnlineCheck2(mContext)){
            return
        }
        dialogView = layoutInflater.inflate(R.layout.view_dialog_marketing_accept, null)
        // Both buttons report the setting and then close: accept sets the code, decline unsets it.
        dialogView!!.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            setConfigPMS("Y", "Y", "Y", true)
            dismiss()
        }
        dialogView!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            setConfigPMS("Y", "Y", "N", false)
            dismiss()
        }
        setContentView(dialogView!!)
        setCanceledOnTouchOutside(false)
        setOnCancelListener {
            dismiss()
        }
        // Any exception from show() is swallowed, so a failed display passes silently.
        try {
            show()
        }catch (e:Exception){
        }


    }


    private fun setConfigPMS(noti: String, msg: String, mkt: String, isAccept: Boolean) {
        // The choice maps onto the delivery-reporting notice code: true sets it and false unsets
        // it.
        SetNotiUsed(Constants.CODE_NOTI_DELIEVERY_REPORTING, isAccept)
    }

    private fun SetNotiUsed(noticode: String, setflag: Boolean) {
        // The network call runs off the UI thread, so the click handler returns at once; the
        // result is only logged and never reaches the UI.
        Thread(Runnable {
            val mr: DataCommonType.MsgReturn? = if (setflag) {
                ApiProduct.NotiUsedSet(cLogic.getMemNo(), noticode)
            } else {
                ApiProduct.NotiUsedUnSet(cLogic.getMemNo(), noticode)
            }

            if (mr != null) Logger.print("LOG", "tempMsg:$mr")
        }).start()
    }

    override fun onBackPressed() {
        //뒤로가기 금지
    }

}
