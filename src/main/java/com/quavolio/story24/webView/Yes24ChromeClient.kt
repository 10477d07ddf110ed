/*
 * Replaces JavaScript alert, confirm and prompt with themed dialogs the user must answer, shows
 * fullscreen custom views over the window, opens an image chooser for page file inputs, and hosts
 * window.open popups in a child WebView inside the activity's sub-WebView layout. Popup state
 * lives in childView: onCreateWindow builds it and hands it to the opener through the
 * WebViewTransport message. closeSubPopupWebView tears it down, whether called from the title back
 * button, the BACK key or onCloseWindow. The chooser is started for result with
 * Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT, while the pending callback and camera path stay
 * in public fields for whoever handles that result.
 */
package com.quavolio.story24.webView

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.quavolio.story24.R
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.PermissionManager

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The constructor looks up R.id.iv_intro with a non-null cast, so the activity's content view must
 * already be set or construction throws. onCreateWindow and closeSubPopupWebView cast mActivity to
 * MainActivity, so those paths throw ClassCastException for any other FragmentActivity.
 */
class Yes24ChromeClient(mActivity: FragmentActivity) :
    WebChromeClient() {
    private val mActivity: FragmentActivity
    /**
     * Null when no popup is open. At most one exists, because onCreateWindow destroys the previous
     * one before creating another.
     */
    var childView: WebView? = null
    /**
     * Non-null exactly while a fullscreen view is shown; both onShowCustomView and
     * onHideCustomView use it as their guard.
     */
    private var mCustomView: View? = null
    private var mFullscreenHoloder: FullscreenHolder? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    /**
     * Orientation saved on entering fullscreen and restored on leaving it.
     */
    private var mOriginalOrientation = 0
    /**
     * Pending chooser callback; a new request resolves the old one with null before replacing it.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>?>? = null
    lateinit var mUploadMessage: ValueCallback<Uri>
    /**
     * Holds a "file:"-prefixed absolute path once openFileChooser2 has created a photo file.
     */
    var mCameraFilePath: String? = null
    var ivIntro: ImageView

    init {
        this.mActivity = mActivity
        ivIntro= mActivity.findViewById<View>(R.id.iv_intro) as ImageView
    }

    /**
     * Returning true tells WebView the alert is handled here. Because the dialog cannot be
     * cancelled, the JsResult is resolved only when OK is pressed, and the page's script waits
     * until then.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok
                ) { dialog, which -> result.confirm() }
            .setCancelable(false)
            .create()
            .show()
        return true
    }

    /**
     * OK maps to confirm and Cancel to cancel; with cancelling disabled, one of the two always
     * resolves the result.
     */
    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok
                ) { dialog, which -> result.confirm() }
            .setNegativeButton(R.string.dialog_button_cancel
                ) { dialog, which -> result.cancel() }
            .setCancelable(false)
            .create()
            .show()
        return true
    }

    /**
     * The prompt field starts with the page's default value, and OK returns whatever text it holds
     * at that moment, possibly empty.
     */
    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        val v = View.inflate(mActivity, R.layout.view_dialog_prompt, null)
        val tvMsg = v.findViewById<View>(R.id.tv_dialog_msg) as TextView
        val editPmt = v.findViewById<View>(R.id.et_dialog_edit) as EditText
        tvMsg.text = message
        editPmt.setText(defaultValue)
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setView(v)
            .setPositiveButton(R.string.dialog_button_ok
                ) { dialog, which -> result.confirm(editPmt.text.toString()) }
            .setNegativeButton(R.string.dialog_button_cancel
                ) { dialog, which -> result.cancel() }
            .setCancelable(false)
            .create()
            .show()
        return true
    }

    /**
     * A second request while one view is already showing is refused at once through its own
     * callback, so WebView does not wait for it.
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        mOriginalOrientation = mActivity.requestedOrientation
        val decor = mActivity.window.decorView as FrameLayout
        mFullscreenHoloder = FullscreenHolder(mActivity)
        // Index -1 appends, so the holder sits above everything already in the decor view.
        mFullscreenHoloder!!.addView(view, -1)
        decor.addView(mFullscreenHoloder, -1)
        mCustomView = view
        mCustomViewCallback = callback
        // Landscape is forced for fullscreen; onHideCustomView puts back the saved orientation.
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Does nothing when no custom view is showing, so repeated hide calls are harmless.
     */
    override fun onHideCustomView() {
        if (mCustomView == null) {
            return
        }
        val decor = mActivity.window.decorView as FrameLayout
        decor.removeView(mFullscreenHoloder)
        mFullscreenHoloder = null
        mCustomView = null
        // Tells WebView the fullscreen view is gone; this runs after the holder is removed, so
        // WebView can take the view back.
        mCustomViewCallback!!.onCustomViewHidden()
        mActivity.requestedOrientation = mOriginalOrientation
    }



    /**
     * createTempFile adds a unique number between the prefix and ".jpg" in the public Pictures
     * directory. It throws IOException if that directory cannot be written, and openFileChooser2
     * catches this.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
    }

    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(Intent.EXTRA_TITLE, "작업 선택")
        return chooser
    }

    private fun createCameraIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val cameraDataDir = externalDataDir.absolutePath + File.separator +
                "browser-photos"
        File(cameraDataDir).mkdirs()
        mCameraFilePath = cameraDataDir + File.separator + System.currentTimeMillis() + ".jpg"
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath!!)))
        return cameraIntent
    }

    private fun createCamcorderIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecorderIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }

    // !--- 사진(이미지, 카메라) ---! //
    override fun onShowFileChooser(
        view: WebView, filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        return openFileChooser2(filePathCallback,"")
    }

    /**
     * Returns false when the permission is missing (asked from M on; granted at install before).
     * In that case filePathCallback is not kept and no picker opens.
     */
    fun openFileChooser2(filePathCallback: ValueCallback<Array<Uri>?>, acceptType: String): Boolean {
        Logger.print(Constants.LOGTAG, "filePath:$filePathCallback")
        // Below Lollipop no chooser is started and false is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !PermissionManager.getInstance(mActivity).checkPermission(
                    Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE
                ,false
                )
            ){
                return false
            }

            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                // Resolving the older callback with null cancels that request, so its page is not
                // left waiting forever.
                mFilePathCallback!!.onReceiveValue(null)
            }
            mFilePathCallback = filePathCallback
            var photoFile: File? = null
            var takePictureIntent: Intent? =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera is offered only when some installed app handles ACTION_IMAGE_CAPTURE;
            // otherwise takePictureIntent stays as built but no output file is attached.
            if (takePictureIntent!!.resolveActivity(mActivity.packageManager) != null) {
                // Create the File where the photo should go
                try {
                    photoFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", mCameraFilePath)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e("Yes24CromeClient", "Unable to create Image File", ex)
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes to this file through EXTRA_OUTPUT, and the same location
                    // is kept here with a "file:" prefix.
                    mCameraFilePath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)
                    )
                } else {
                    // If the file could not be created, the camera option is dropped and the
                    // chooser offers content selection alone.
                    takePictureIntent = null
                }
            }
            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "image/*"
            val intentArray: Array<Intent>?
            intentArray = if (takePictureIntent != null) {
                arrayOf(takePictureIntent)
            } else {
                null
            }
            // EXTRA_INTENT is the main gallery or content pick, and the camera appears as an extra
            // initial option; with no camera the initial intents extra is null.
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
            mActivity.startActivityForResult(
                chooserIntent,
                Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT
            )
        } else {
            return false
        }
        // True tells WebView that the stored callback will be answered later.
        return true
    }

    /**
     * Keeps a single popup: the container is emptied and the old child destroyed before the new
     * WebView is built.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        Logger.print(Constants.LOGTAG, "Yes24CromeClient onCreateWindow view.getUrl():" + view.url.toString())

        mActivity.findViewById<View>(R.id.ll_subWebViewContainer)
            .let { it as LinearLayout }.removeAllViews()
        childView?.destroy()

        childView = WebView(view.context)
        childView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        childView!!.settings.javaScriptEnabled = true
        childView!!.settings.domStorageEnabled = true
        childView!!.settings.setSupportZoom(true)
        childView!!.settings.builtInZoomControls = true
        childView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        childView!!.settings.useWideViewPort = true
        childView!!.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        childView!!.settings.setSupportMultipleWindows(true)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) childView!!.settings.textZoom = 100
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            childView!!.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(childView, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
        }
        // Sharing this client means a window.open from inside the popup comes back here and
        // replaces the current popup rather than stacking another.
        childView!!.webChromeClient = this
        // The popup's WebViewClient is built with MainActivity's current page at the moment the
        // popup opens.
        childView!!.webViewClient = Yes24WebviewClient(mActivity, (mActivity as MainActivity).getCurrentPage())
        val slide_left_in = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in)
        mActivity.findViewById<View>(R.id.ll_subWebViewBase)
            .startAnimation(slide_left_in)
        mActivity.findViewById<View>(R.id.ll_subWebViewContainer)
            .let { it as LinearLayout }.addView(childView)
        // The base layout is made visible after the child is attached, so the slide-in animation
        // shows the loaded container.
        mActivity.findViewById<View>(R.id.ll_subWebViewBase).let { it as RelativeLayout }.visibility =
            View.VISIBLE
        mActivity.findViewById<View>(R.id.ll_subWebViewContainer).requestFocus()

        //--- 팝업 왼쪽 버튼 (이전)
        ((mActivity.findViewById<View>(R.id.btn_title_prev)) as ImageButton).setOnClickListener(
            View.OnClickListener { closeSubPopupWebView() })
        // BACK steps through the popup's history while it has any, else closes the popup; the
        // event is left unconsumed then. Other keys and key-ups are left to the page.
        childView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode != KeyEvent.KEYCODE_BACK || event?.action != KeyEvent.ACTION_DOWN) return false
                val canGoBack = childView!!.canGoBack()
                if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack) {
                    childView!!.goBack()
                    return true
                }
                closeSubPopupWebView()
                return false
            }
        })

        (resultMsg.obj as WebView.WebViewTransport).webView = childView
        resultMsg.sendToTarget()
        return true
    }

    //JavaScript에서 window.close()가 실행되면 호출됨
    //window.open()으로 생성된 팝업을 종료할때 반드시 필요함
    override fun onCloseWindow(window: WebView) {
        // The popup is closed whichever WebView called window.close, since only childView is
        // tracked.
        closeSubPopupWebView()
        super.onCloseWindow(window)
    }

    //팝업을 닫기위한 함수
    fun closeSubPopupWebView() {
        (mActivity as MainActivity).getCurrentWebView().visibility = View.VISIBLE
        val slide_right_out = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_out)
        mActivity.findViewById<View>(R.id.ll_subWebViewBase)
            .startAnimation(slide_right_out)
        mActivity.findViewById<View>(R.id.ll_subWebViewBase).let { it as RelativeLayout }.visibility =
            View.GONE
        // The child is detached from the container before being paused and destroyed, so a
        // destroyed view is never left in the layout.
        if (childView != null)
            (mActivity.findViewById<View>(R.id.ll_subWebViewContainer)).let { it as LinearLayout }.removeView(
            childView
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            childView?.onPause()
        }
        childView?.destroy()
        childView = null

        // focus 원상 복귀
        (mActivity as MainActivity).getCurrentWebView()
            .requestFocus()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int)
    {
    }

    /**
     * Consumes every touch so taps in fullscreen never reach views underneath in the decor; the
     * black background covers them visually.
     */
    class FullscreenHolder(ctx: Context) : FrameLayout(
        ctx
    ) {
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            setBackgroundColor(ctx.resources.getColor(R.color.black))
        }
    }
}
