/*
 * Shows an exit confirmation dialog with one randomly chosen event image loaded by Glide. The
 * submit button finishes the hosting Activity, and the cancel button only dismisses the dialog.
 * Tapping the image passes a link to the registered listener and then dismisses. setData should
 * run before dialogShow: dialogShow picks one shared position from the image list, and the click
 * handler uses that same position to read the link list. dialogShow does nothing when
 * showAlertOnlineCheck2 returns false, and cancelling the dialog, for example with the back key,
 * finishes the Activity just like submit.
 */
package com.quavolio.story24.customUi.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.showAlertOnlineCheck2

/**
 * mContext must be an Activity, because submit and cancel cast it to Activity to finish it.
 */
class DialogExitPopup(internal var mContext: Context) : Dialog(mContext) {
    lateinit var dialogView: View
    var iExitPopupLinkListener: IExitPopupLinkListener? = null

    private var exitDialog_imageUrlArray: ArrayList<String>? = ArrayList() // 이벤트 이미지
    /**
     * This one index serves both arrays. dialogShow sets it, and getCurrentImageUrl and the image
     * click read it, so the link always belongs to the image being shown.
     */
    private var exitDialog_imageCurrentPosition: Int = 0

    private var exitDialog_linkUrlArray: ArrayList<String>? = ArrayList() // 이벤트 링크

    internal var m_preSetting: SharedPreferences? = null

    private var cLogic: CommonLogic? = null

    /**
     * dialogShow attaches this listener to all three views. Submit finishes the Activity without
     * dismissing the dialog first.
     */
    internal var exitDialogClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_cancel -> if (this@DialogExitPopup.isShowing)
                dismiss()
            R.id.btn_submit -> (mContext as Activity).finish()
            // If the online check returns false, the tap is ignored and the dialog stays open.
            R.id.ivEventPopup -> if (showAlertOnlineCheck2(mContext)) {
                // The link is picked by the shown image's position; an image without one links home.
                var linkUrl = exitDialog_linkUrlArray!!.getOrNull(exitDialog_imageCurrentPosition)
                // Spaces are removed before the empty check, so a link of "  " also falls back to
                // the home URL.
                if (linkUrl == null || linkUrl.replace(" ", "") == "") {
                    linkUrl = Constants.URL_HOME_APPNAME
                }
                if (iExitPopupLinkListener != null) {
                    // This handler always passes 0 as the first argument.
                    iExitPopupLinkListener!!.onExitPopupLinkListener(0, linkUrl)
                }
                dismiss()
            }
        }
    }

    internal var exitDialogTouchListener: View.OnTouchListener =
        View.OnTouchListener { v, event ->
            var action = false

            when (v.id) {
                R.id.btn_cancel -> if (this@DialogExitPopup.isShowing)
                    dismiss()
                R.id.btn_submit -> {
                    (mContext as Activity).finish()
                    action = true
                }
                R.id.ivEventPopup -> if (showAlertOnlineCheck2(mContext)) {
                    var linkUrl = exitDialog_linkUrlArray!![exitDialog_imageCurrentPosition]
                    if (linkUrl == null || linkUrl.replace(" ", "") == "") {
                        linkUrl = Constants.URL_HOME_APPNAME
                    }
                    if (iExitPopupLinkListener != null) {
                        iExitPopupLinkListener!!.onExitPopupLinkListener(0, linkUrl)
                    }
                    dismiss()
                }
            }

            if (event.action == MotionEvent.ACTION_DOWN) {
                if (action)
                    dialogView.findViewById<TextView>(R.id.btn_submit).setTextColor(mContext.resources.getColor(R.color.dialog_exit_button_background_sel))
                else
                    dialogView.findViewById<TextView>(R.id.btn_cancel).setTextColor(mContext.resources.getColor(R.color.dialog_exit_button_background_sel))
            } else if (event.action == MotionEvent.ACTION_UP) {
                dialogView.findViewById<TextView>(R.id.btn_submit).setTextColor(mContext.resources.getColor(R.color.dialog_exit_button_background_nor))
                dialogView.findViewById<TextView>(R.id.btn_cancel).setTextColor(mContext.resources.getColor(R.color.dialog_exit_button_background_nor))
            }

            false
        }

    init {
        // cLogic starts as null, so this always takes the shared instance when the dialog is
        // built.
        if (cLogic == null) {
            cLogic = CommonLogic.instance
        }
    }

    // 노출되는 팝업 이미지 URL
    fun getCurrentImageUrl(): String? {
        var currentImageUrl: String? = null

        // Returns null when no images were set. Otherwise it returns the image at the position
        // chosen by the last dialogShow, which is position 0 before any show.
        if (exitDialog_imageUrlArray != null && exitDialog_imageUrlArray!!.size != 0) {
            currentImageUrl = exitDialog_imageUrlArray!![exitDialog_imageCurrentPosition]
        }

        return currentImageUrl
    }

    fun setExitPopupListener(listener: IExitPopupLinkListener) {
        this.iExitPopupLinkListener = listener
    }

    // The links line up with the images; without links every image links home.
    fun setData(exitDialog_imageUrlArray: ArrayList<String>, exitDialog_linkUrlArray: ArrayList<String> = ArrayList()) {
        this.exitDialog_imageUrlArray = exitDialog_imageUrlArray
        this.exitDialog_linkUrlArray = exitDialog_linkUrlArray
    }

    fun dialogShow() {
        if (!showAlertOnlineCheck2(mContext))
            return

        // A new view is inflated on every call, so the click listeners below are attached again
        // each time.
        dialogView = layoutInflater.inflate(R.layout.view_dialog_exit, null)

        // 노출할 이미지를 무작위로 선택
        exitDialog_imageCurrentPosition = (Math.random() * exitDialog_imageUrlArray!!.size).toInt()

        // The size check runs first, so an empty list is never indexed. An empty URL clears the
        // image background instead of loading.
        if (exitDialog_imageUrlArray!!.size != 0 && exitDialog_imageUrlArray!![exitDialog_imageCurrentPosition].length != 0) {
            Glide.with(context).load(exitDialog_imageUrlArray!![exitDialog_imageCurrentPosition]).into(dialogView.findViewById<ImageView>(R.id.ivEventPopup))
        } else {
            dialogView.findViewById<ImageView>(R.id.ivEventPopup).background = null
        }

        dialogView.findViewById<TextView>(R.id.btn_submit).setOnClickListener(exitDialogClickListener)
        dialogView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(exitDialogClickListener)
        dialogView.findViewById<ImageView>(R.id.ivEventPopup).setOnClickListener(exitDialogClickListener)

        setContentView(dialogView)
        setCanceledOnTouchOutside(false)

        // Touches outside the dialog are ignored, but a cancel such as the back key closes the
        // whole Activity.
        setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                (mContext as Activity).finish()
            }
        })

        show()
    }

    interface IExitPopupLinkListener {
        fun onExitPopupLinkListener(gubun: Int, data: String?)
    }
}
