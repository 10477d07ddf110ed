/*
 * Turns page requests from a popup WebView screen into native UI: JavaScript alert, confirm and
 * prompt dialogs, fullscreen video laid over the window, an image chooser for file inputs, and a
 * child WebView for pages that open new windows. Several calls share state. The custom-view fields
 * link onShowCustomView to onHideCustomView. mFilePathCallback holds the pending upload until
 * something answers it. childView holds the single open child window, which onCreateWindow
 * replaces and closeSubPopupWebView destroys. The activity must contain views with the ids
 * ll_subWebViewBase, ll_subWebViewContainer, btn_title_prev and mWebViewPop, because every lookup
 * is cast without a null check.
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
import android.view.View.OnClickListener
import android.view.View.OnKeyListener
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.PermissionManager

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Bound to one FragmentActivity, which supplies the dialog theme context, the decor view used for
 * fullscreen, the child-window views and the target for startActivityForResult.
 */
class Yes24ChromeClientPop(private val mActivity: FragmentActivity) : WebChromeClient() {

    /**
     * The single child window from onCreateWindow, or null when none is open; a new popup replaces
     * it rather than stacking.
     */
    var childView: WebView? = null
    /**
     * The requested orientation saved before fullscreen forces landscape, restored on hide.
     */
    private var mOriginalOrientation: Int = 0
    /**
     * Kept so onHideCustomView can remove exactly the holder it added to the decor view.
     */
    private var mFullscreenHoloder: FullscreenHolder? = null
    /**
     * Non-null exactly while a fullscreen view is shown; both show and hide check it first.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null

    /**
     * Pending upload callback; a new chooser answers any previous one with null before replacing
     * it, so that page is not left waiting.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Holds a plain path when set by createCameraIntent, but a path with a file: prefix when set
     * by openFileChooser2, so readers must accept both forms.
     */
    var mCameraFilePath: String? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mUploadMessage: ValueCallback<Uri>

    override fun onProgressChanged(view: WebView, newProgress: Int) {

    }

    /**
     * Returning true means the dialog owns the result. The dialog cannot be cancelled, so
     * result.confirm is the only exit and the page's blocked script always resumes. On a finishing
     * activity no dialog can be shown, so false hands the alert back to WebView.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return if (!mActivity.isFinishing) {
            AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
                .setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm() }
                .setCancelable(false).create().show()
            true
        } else {
            false
        }

    }

    /**
     * OK maps to confirm, which the page sees as true, and Cancel maps to cancel, which it sees as
     * false; neither can be skipped because the dialog cannot be cancelled.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return if (!mActivity.isFinishing) {
            AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
                .setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm() }
                .setNegativeButton(R.string.dialog_button_cancel) { dialog, id -> result.cancel() }
                .setCancelable(false).create().show()
            true
        } else {
            false
        }
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The custom layout shows the message above an edit field prefilled with defaultValue. OK
        // returns the current text, which may be empty; Cancel makes the page's prompt() return
        // null.
        return if (!mActivity.isFinishing) {
            val v = View.inflate(mActivity, R.layout.view_dialog_prompt, null)
            val tv_prompt = v.findViewById<View>(R.id.tv_dialog_msg) as TextView
            val et_prompt = v.findViewById<View>(R.id.et_dialog_edit) as EditText
            tv_prompt.text = message
            et_prompt.setText(defaultValue)
            AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
                .setTitle(R.string.app_name).setView(v)
                .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm(et_prompt.text.toString()) }
                .setNegativeButton(R.string.dialog_button_cancel) { dialog, id -> result.cancel() }
                .setCancelable(false).create().show()
            true
        } else {
            false
        }
    }

    /**
     * Wraps the page's fullscreen element in a black holder that fills the decor view, which
     * covers all other content, then forces landscape. A second request while one is shown is
     * refused at once.
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {

        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }

        // Read before landscape is set below, otherwise the restore would bring back landscape.
        mOriginalOrientation = mActivity.requestedOrientation

        val decorView = mActivity.window.decorView
        // Assumes the window's decor view is a FrameLayout; any other type throws
        // ClassCastException.
        val decor = decorView as FrameLayout
        mFullscreenHoloder = FullscreenHolder(mActivity)
        mFullscreenHoloder!!.addView(view, ViewGroup.LayoutParams.MATCH_PARENT)
        decor.addView(mFullscreenHoloder, ViewGroup.LayoutParams.MATCH_PARENT)

        mCustomView = view
        mCustomViewCallback = callback
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    }

    /**
     * Reverses onShowCustomView: detaches the holder, tells WebView the view is gone, and restores
     * the saved orientation. Calling it with nothing shown does nothing.
     */
    override fun onHideCustomView() {

        if (mCustomView == null)
            return

        val decorView = mActivity.window.decorView
        val decor = decorView as FrameLayout
        decor.removeView(mFullscreenHoloder)
        mFullscreenHoloder = null

        mCustomView = null
        mCustomViewCallback!!.onCustomViewHidden()

        mActivity.requestedOrientation = mOriginalOrientation
    }

    /**
     * A black backdrop that returns true from onTouchEvent, so touches the video does not handle
     * stop here instead of reaching views underneath.
     */
    class FullscreenHolder(context: Context) : FrameLayout(context) {

        init {
            setBackgroundColor(context.resources.getColor(R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Creates an empty file named like JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the public Pictures
     * directory; createTempFile adds the random part, so two calls in the same second still
     * differ. Throws IOException if the directory cannot be written.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES)
        )
    }

    /**
     * Puts every given intent into EXTRA_INITIAL_INTENTS under a fixed title; no EXTRA_INTENT is
     * set here.
     */
    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "작업 선택")
        return chooserIntent
    }

    /**
     * Builds the path DCIM/browser-photos/<currentTimeMillis>.jpg, stores it in mCameraFilePath as
     * a side effect, and asks the camera to write the photo there.
     */
    private fun createCameraIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val externalDataDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM)
        val cameraDataDir = File(externalDataDir.absolutePath + File.separator + "browser-photos")
        cameraDataDir.mkdirs()
        mCameraFilePath = cameraDataDir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath)))
        return cameraIntent
    }

    private fun createCamcorderIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecorderIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }

    /**
     * The accept types in fileChooserParams are not passed on. Returning false tells WebView this
     * client will not answer the callback.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        return openFileChooser2(filePathCallback, "")
    }

    /**
     * On Lollipop and later, if permission is held, this stores the callback and launches one
     * chooser. Gallery image selection is its main choice, and the camera is offered too when a
     * camera app and a target file exist. It returns true only when the chooser was started.
     */
    fun openFileChooser2(
        filePathCallback: ValueCallback<Array<Uri>>,
        acceptType: String
    ): Boolean {

        Logger.print(Constants.LOGTAG, "filePath:$filePathCallback")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val permissionMgr = PermissionManager.getInstance(mActivity)
            // the permission is asked from M on; before M it is granted at install
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionMgr.checkPermission(Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE, false)) {
                // The callback is not stored, so this file input gets no answer from this client.
                return false
            }
            // An unanswered earlier request is settled with null before the new one replaces it.
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(null)
            }

            mFilePathCallback = filePathCallback

            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera is offered only if some installed app can handle ACTION_IMAGE_CAPTURE.
            if (takePictureIntent!!.resolveActivity(mActivity.packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                    // This extra carries the value mCameraFilePath held before this call (null on
                    // the first call), because the new path is assigned only after the file
                    // exists.
                    takePictureIntent.putExtra("PhotoPath", mCameraFilePath)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e("Yes24CromeClientPop", "Unable to create Image File", ex)
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a file: scheme, for example file:/…/Pictures/JPEG_…_123.jpg.
                    mCameraFilePath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    // Without a target file the camera choice is dropped and only the gallery
                    // picker is shown.
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "image/*"

            val intentArray: Array<Intent>?
            if (takePictureIntent != null) {
                intentArray = arrayOf(takePictureIntent)
            } else {
                intentArray = null
            }

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            // With a null array the chooser lists only the content-selection apps.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            // The activity receives the result under this request code, and mFilePathCallback
            // stays pending until it is answered.
            mActivity.startActivityForResult(chooserIntent, Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT)

            return true
        } else {
            return false
        }
    }

    /**
     * Serves window.open-style requests. It clears the sub container, destroys any previous child,
     * configures a new WebView and slides it in. It sets up back and title-button handling, then
     * hands the new view to WebView through the transport message; true means a window was
     * created.
     */
    override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
        // view.url!! throws if the opener has no URL.
        Logger.print(Constants.LOGTAG, "Yes24CromeClientPop onCreateWindow view.getUrl():" + view.url!!)
        val parent = mActivity.findViewById<View>(R.id.ll_subWebViewContainer) as LinearLayout
        parent.removeAllViews()
        // Only one child lives at a time, so the old one is destroyed before the new one is
        // created.
        childView?.destroy()
        childView = WebView(view.context)
        childView!!.layoutParams = ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        childView!!.settings.javaScriptEnabled = true
        childView!!.settings.domStorageEnabled = true
        childView!!.settings.setSupportZoom(true)
        childView!!.settings.builtInZoomControls = true
        childView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        childView!!.settings.useWideViewPort = true
        childView!!.settings.pluginState = WebSettings.PluginState.ON_DEMAND

        // Together with reusing this client below, this lets the child open popups that replace it
        // in the same container.
        childView!!.settings.setSupportMultipleWindows(true)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text at 100 percent, ignoring the system font-size setting.
            childView!!.settings.textZoom = 100
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            childView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, third-party cookies are allowed per WebView; earlier versions only
            // have the global accept flag.
            CookieManager.getInstance().setAcceptThirdPartyCookies(childView, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true) // enabling cookies
        }

        childView!!.webChromeClient = this
        childView!!.webViewClient = Yes24WebviewClientPop(mActivity, true)

        // The slide-in animation starts on the base view, which is made visible just after.
        val animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in)
        (mActivity.findViewById<View>(R.id.ll_subWebViewBase) as RelativeLayout).startAnimation(animation)
        parent.addView(childView)
        val v = mActivity.findViewById<View>(R.id.ll_subWebViewBase) as RelativeLayout
        v.visibility = View.VISIBLE
        (mActivity.findViewById<View>(R.id.ll_subWebViewContainer) as LinearLayout).requestFocus()

        val ibtn_title_prev = mActivity.findViewById<View>(R.id.btn_title_prev) as ImageButton
        // The title back button gets a new listener on every call, and each closes whichever child
        // is current.
        ibtn_title_prev.setOnClickListener(OnClickListener { closeSubPopupWebView() })

        // Back moves through the child's history while it has any, else closes the popup without
        // consuming the event. Other keys and key-ups are left to the page.
        childView!!.setOnKeyListener(OnKeyListener { v, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) return@OnKeyListener false
            val childViewGoBackAble = childView!!.canGoBack()

            if (keyCode == KeyEvent.KEYCODE_BACK && childViewGoBackAble) {
                childView!!.goBack()
                return@OnKeyListener true
            } else {
                closeSubPopupWebView()
            }
            false
        })

        (resultMsg.obj as WebViewTransport).webView = childView
        // The transport's webView must be set before sendToTarget, because the message is what
        // delivers the child to the opener.
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Closes the current child no matter which window the page asked to close.
     */
    override fun onCloseWindow(window: WebView) {
        closeSubPopupWebView()
        super.onCloseWindow(window)
    }

    /**
     * Slides the sub web view base out, detaches, pauses and destroys the child, and returns focus to the
     * main WebView; the base is hidden even when no child exists.
     */
    fun closeSubPopupWebView() {
        // The main popup WebView is made visible again in case it was hidden while the child was
        // open.
        val mWebView = mActivity.findViewById<WebView>(R.id.mWebViewPop)
        mWebView.visibility = View.VISIBLE

        val animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_out)
        (mActivity.findViewById<View>(R.id.ll_subWebViewBase) as RelativeLayout).startAnimation(animation)
        val v = mActivity.findViewById<View>(R.id.ll_subWebViewBase) as RelativeLayout
        v.visibility = View.GONE
        // The base is hidden even when there is no child, so calling this twice only repeats the
        // animation.
        if (childView != null) {
            val subWebViewParent = mActivity.findViewById<View>(R.id.ll_subWebViewContainer) as LinearLayout
            subWebViewParent.removeView(childView)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Paused before destroy so its page stops running.
            if (childView != null) childView!!.onPause()
        }
        childView?.destroy()
        childView = null

        // Focus goes back to the main WebView so later key events such as Back reach it.
        mActivity.findViewById<WebView>(R.id.mWebViewPop).requestFocus()
    }


}
