/*
 * A full-screen permission-request dialog whose only active control is the iv_perm image. The
 * constructor fixes the theme and window size, and then dialogShow() must be called to inflate the
 * layout, wire the click and display it. While the dialog is open, outside touches and every key,
 * including Back, are ignored. Tapping the image first reports 0 to the optional listener and then
 * dismisses the dialog.
 */
package com.quavolio.story24.customUi.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.quavolio.story24.R
import com.quavolio.story24.utils.CommonLogic

class DialogPermissionReq: Dialog {
    interface IDialogPermissionReqResultListener{
        fun onDialogPermissionReqResult(gubun : Int)// 0 - 확인눌렀을 때
    }

    companion object {
        const val DIALOG_PERMISSION_CHECK_SHOW = 0
    }

    lateinit var dialogView: View
    internal var mContext: Context

    var iDialogPermissionReqResultListener: IDialogPermissionReqResultListener? = null

    fun setDialogPermissionReqResultListener(listener: IDialogPermissionReqResultListener) {
        iDialogPermissionReqResultListener = listener
    }
    /**
     * Clicks on any other view id fall through and do nothing. For iv_perm, the listener is
     * notified before the dismiss, so it still runs while the dialog is showing.
     */
    internal var dialogClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.iv_perm -> {
                    if(iDialogPermissionReqResultListener != null)
                        iDialogPermissionReqResultListener!!.onDialogPermissionReqResult(0)
                    if (this@DialogPermissionReq.isShowing) {
                        this@DialogPermissionReq.dismiss()
                    }

                }

            }
        }
    }

    private var cLogic:CommonLogic? = null

    constructor(context: Context) : super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

        mContext = context
        // Together with the full-screen theme, this MATCH_PARENT size makes the window cover the
        // whole screen.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        if (cLogic == null) {
            cLogic = CommonLogic.getInstance()
        }
    }

    fun dialogShow(){
        dialogView = layoutInflater.inflate(R.layout.view_dialog_permission_req, null)

        dialogView.findViewById<ImageView>(R.id.iv_perm).setOnClickListener(dialogClickListener)

        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(dialogView)

        // 바깥 레이어 클릭시 안닫히게
        setCanceledOnTouchOutside(false)

        // 취소 시 별도 처리 없음
        setOnCancelListener { }

        // 다이얼로그가 떠있을때 BackKey 포함 모든 키 입력 막기
        setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })

        // Any exception from show() is swallowed, so the dialog can silently fail to appear.
        try {
            show()
        } catch (e: Exception) {

        }

    }
}
