/*
 * Hosts a pop-up WebView screen that can stack on itself or on MainActivity and hands results back
 * to whoever opened it. onCreate reads the launch extras in initIntent, then initView wires the
 * WebView, buttons and bars and loads redirectUrl. Scheme callbacks from the page arrive through
 * the SchemeActionListener overrides and either change this screen, open a child PopWebActivity
 * for a result, or finish with closeAction and redirectUrl extras. onActivityResult reads a
 * child's extras by request code, and it also passes file-chooser picks to the chrome client. The
 * shared counters depth and activityStackPos go up in onCreate and down in onDestroy, so every
 * created instance must also be destroyed for them to stay balanced.
 */
package com.quavolio.story24.activity

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quavolio.story24.R
import com.quavolio.story24.activity.MainActivity.Companion.depth
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.const_.Constants.Companion.LOGTAG
import com.quavolio.story24.const_.Constants.Companion.PREF_KEY_PERMISSION_REQ_SHOW
import com.quavolio.story24.const_.Constants.Companion.RQC_FILECHOOSER_RESULTCODE
import com.quavolio.story24.const_.Constants.Companion.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT
import com.quavolio.story24.const_.Constants.Companion.SHOW_TEST_BUTTON
import com.quavolio.story24.const_.Constants.Companion.STORY24_USER_AGENT
import com.quavolio.story24.const_.Constants.WebViewActionType
import com.quavolio.story24.core.activityStackPos
import com.quavolio.story24.customUi.dialog.DialogExitPopup
import com.quavolio.story24.customUi.dialog.DialogPermissionReq
import com.quavolio.story24.push.PushManager
import com.quavolio.story24.utils.CloseActionInfo
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.CommonLogic.Companion.loginFlag
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.PermissionManager
import com.quavolio.story24.utils.PopNavBtnInfo
import com.quavolio.story24.utils.PopSubWebViewData
import com.quavolio.story24.utils.SNSShareCommon
import com.quavolio.story24.utils.SchemeActionListener
import com.quavolio.story24.utils.TabSchemeInfo
import com.quavolio.story24.webView.Base64UrlDownloader
import com.quavolio.story24.webView.Yes24ChromeClientPop
import com.quavolio.story24.webView.Yes24WebViewUtil
import com.quavolio.story24.webView.Yes24WebviewClientPop

import io.reactivex.disposables.Disposable

import java.io.ByteArrayInputStream
import java.io.File
import java.util.Properties


class PopWebActivity : Yes24CommonActivity(), DialogPermissionReq.IDialogPermissionReqResultListener, DialogExitPopup.IExitPopupLinkListener, SchemeActionListener {
    // Views of activity_pop, looked up by id.
    private val testBtn2 get() = findViewById<Button>(R.id.testBtn2)
    private val swipe_layout get() = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
    private val mWebViewPop get() = findViewById<WebView>(R.id.mWebViewPop)
    private val pop_top_nav_close_btn get() = findViewById<View>(R.id.pop_top_nav_close_btn)
    private val tab_bar_home_btn get() = findViewById<Button>(R.id.tab_bar_home_btn)
    private val tab_bar_story_on_btn get() = findViewById<Button>(R.id.tab_bar_story_on_btn)
    private val tab_bar_hz_btn get() = findViewById<Button>(R.id.tab_bar_hz_btn)
    private val tab_bar_pensalon_btn get() = findViewById<Button>(R.id.tab_bar_pensalon_btn)
    private val tab_bar_locker_btn get() = findViewById<Button>(R.id.tab_bar_locker_btn)
    private val mRviewTopPop get() = findViewById<View>(R.id.mRviewTopPop)
    private val li_pop_tab_bar get() = findViewById<View>(R.id.li_pop_tab_bar)
    private var refreshDelay: Disposable? = null
    /**
     * Set from the "redirectUrl" launch extra, a child's result or closeAction(info), and read by
     * initView and by closeActionPopWebView, so reading it before any of these has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var redirectUrl: String
    var closeAction: String? = null // alert return action call back action
    var topNavRedirectURL : String? = null
    /**
     * Set by showTopNavBar; when it is non-empty, the top close button loads it and hides the bar
     * instead of finishing the screen.
     */
    var topNavReturnURL : String? = null
    /**
     * Read only by parentAction to choose between MainActivity.parentActionMain and a local log
     * line.
     */
    private var isFromMainActivity = false // parentAction 사용여부 판별 변수
    /**
     * The tag of each tab button must be a string holding an integer, such as "2", which is
     * forwarded to MainActivity as the "moveTab" extra; any other tag throws.
     */
    private val botTabBarClickListner: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val position = (view.tag as String).toInt()
            moveTab(position)
        }
    }

    /**
     * Holds the parsed cookie pairs for setCookie and is cleared before each parse, so only the
     * latest cookie string counts.
     */
    private lateinit var cookies: Properties

    var showNavBtn = false
    var showTabBar = false
    lateinit var mChromeClient: Yes24ChromeClientPop
    @Transient
    lateinit var mWebviewClient: Yes24WebviewClientPop
    private lateinit var cLogic : CommonLogic

    lateinit var mHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(LOGTAG, "POPWEBVIEW CREATE ===================== ")
        setContentView(R.layout.activity_pop)
        // depth is shared through MainActivity's companion and counts open pop screens; onDestroy
        // lowers it again.
        depth++

        if (SHOW_TEST_BUTTON) {
            val LayerColorList = arrayListOf(Color.BLACK, Color.RED, Color.BLUE, Color.CYAN, Color.GREEN)
            var testBtn: Button = findViewById(R.id.testBtn2)
            // The text color follows the current depth; for example, depth 1 after the increment
            // picks RED, index 1 of the five colors.
            testBtn.setTextColor(LayerColorList[depth])
            testBtn.visibility = View.VISIBLE
        } else {
            testBtn2.visibility = View.GONE
        }
        activityStackPos++
        cookies = Properties()
        cLogic = CommonLogic.getInstance()
        mHandler = Handler()
        // Paired with unregisterReceiver in onDestroy, so a finished DownloadManager download
        // shows a toast while this screen exists.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // initIntent must come before initView, because initView loads redirectUrl and sets the
        // bars from the values that initIntent reads.
        initIntent()
        initView()
    }

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(this@PopWebActivity, getString(R.string.finish_download), Toast.LENGTH_SHORT).show()
        }
    }

    fun onSwipeRefreshFnish() {
        swipe_layout.isRefreshing = false
        Logger.print("isDisposed  onSwipeRefresjFimsijh")
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    /*
     * initiate SwipeRefreshLayout
     * */
    private fun setSwipeRefreshLayout() {
        // A pull-to-refresh reloads the current page with headers built from a null info;
        // onSwipeRefreshFnish is what stops the spinner.
        swipe_layout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            reloadWebView()
        })

        // set on refresh color
        swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(LOGTAG, "POP onActivityResult ($resultCode : $requestCode) ")
        // The Lollipop file-chooser code passes even when the result is not OK, so a cancelled
        // pick still reaches the pending callback, with null results.
        if (resultCode == Activity.RESULT_OK || requestCode == RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT) {
            // 1002 is the request code used by popSubWebView, so this branch handles a child pop
            // that finished through finishAct; a "redirectUrl" extra, when present, replaces this
            // screen's redirectUrl before the action runs.
            if (requestCode == 1002) { /* close POP, new POP 콜백 */
                if (data != null) {
                    val extras = data.extras
                    if (extras != null && extras.getString("closeAction") != null) {
                        if (extras.getString("redirectUrl") != null) {
                            redirectUrl = extras.getString("redirectUrl")!!
                        }
                        closeActionPopWebView(extras.getString("closeAction")!!)
                    }
                }
            } else if (requestCode == Constants.CERTIFICATION_RESULT_CODE) { /* 성인인증 콜백 */
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val script = extras.getString("script")
                        if (script != null) {
                            if (mWebViewPop == null) {
                                FirebaseCrashlytics.getInstance().log("PopWebActivity::CERTIFICATION_RESULT_CODE : WebView is Null")
                                Toast.makeText(this, "성인 인증 중 오류가 발생하였습니다. 종료 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                mWebViewPop.evaluateJavascript(script) { value ->
                                    println("compelete evaluateJavaScript : $value")
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 파일업로드
                    // With no pending callback from the chrome client, there is nothing to answer,
                    // so the method returns early.
                    if (mChromeClient.mFilePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, data)
                        return
                    }
                    var results: Array<Uri>? = null

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        // No intent data on an OK result means the camera was used, so the URI
                        // comes from the camera file path that the chrome client stored.
                        if (data == null) { // If there is not data, then we may have taken a photo
                            if (mChromeClient.mCameraFilePath != null) {
                                results = arrayOf(Uri.parse(mChromeClient.mCameraFilePath))
                            }
                        } else {
                            val dataString = data.dataString
                            if (dataString != null) {
                                results = arrayOf(Uri.parse(dataString))
                            }
                        }
                    }
                    // The callback gets null on cancel or on an empty pick, and it is cleared
                    // afterwards so that the next chooser starts fresh.
                    mChromeClient.mFilePathCallback!!.onReceiveValue(results)
                    mChromeClient.mFilePathCallback = null
                }
            } else if (requestCode == RQC_FILECHOOSER_RESULTCODE) { // 파일업로드
                var result: Uri? = null

                // Check that the response is a good one
                if (data != null && resultCode == Activity.RESULT_OK) { // This is the result returned from a normal file chooser OR selecting a photo from the gallery
                    // A gallery or file pick returns its URI in data.data.
                    result = data.data
                }

                // If we have not yet got a result for the file chooser nor a photo from the gallery
                if (result == null && data == null && resultCode == Activity.RESULT_OK) { // It is likely that the user has selected take a photo
                    // Reached only with an OK result and no data; the camera path must then be
                    // set, or the non-null assertion throws.
                    val file = File(mChromeClient.mCameraFilePath!!)
                    if (file.exists()) {
                        result = Uri.fromFile(file)
                        // The media scanner broadcast makes the new camera file show up in the
                        // gallery.
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                result
                            )
                        )
                    }
                }
                // The legacy callback gets null when nothing was picked; the WebView then takes
                // focus back.
                mChromeClient.mUploadMessage.onReceiveValue(result)
                mWebViewPop.requestFocus()
            }
        }
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    /**
     * closeAction 처리에  대한 Event Listener
     *
     * @param closeAction
     */
    private fun closeActionPopWebView(closeAction: String) {
        // The field is cleared first, so a later finishAct does not send an action that has
        // already been handled.
        this.closeAction = null
        if (!closeAction.isBlank()) {
            // Choosing the case, REFRESH reloads with the "refresh" header info, BACKWARD does
            // nothing, URL and MOVETO load redirectUrl here, and the two OPENNEW kinds open a
            // child pop, which shows its top nav bar only for OPENNEW_EXTERNAL ("y").
            val navType = Constants.NavType.getNavType(closeAction)
            Log.d(LOGTAG, "PopWebView closeActionPopWebView " + closeAction + " " + navType)
            if (navType == Constants.NavType.REFRESH) {
                reloadWebView("refresh")
            } else if (navType == Constants.NavType.BACKWARD) {
            } else if (navType == Constants.NavType.URL) {
                loadWebView(redirectUrl)
            } else if (navType == Constants.NavType.MOVETO) {
                loadWebView(redirectUrl)
            } else if (navType == Constants.NavType.OPENNEW_EXTERNAL) {
                popSubWebView(redirectUrl, closeAction, "y")
            } else if (navType == Constants.NavType.OPENNEW) {
                popSubWebView(redirectUrl, closeAction, "n")
            }
        }
    }

    /**
     * parentAction 처리에  대한 Event Listener (로그만 출력)
     *
     * @param parentAction
     */
    private fun parentActionPopWebView(parentAction: String) {
        // Used only when this screen was not opened from MainActivity, and all it does is log the
        // action.
        Log.d(LOGTAG, "PopWebView parentActionPopWebView $parentAction")
    }

    private fun reloadWebView() {
        reloadWebView(null)
    }

    private fun reloadWebView(info: String?) {
        Logger.print("check activitNum reloadWebView activityStackPos:"+ activityStackPos)
        // Reloads the current address with headers from cLogic.getHeader(info); a null url turns
        // into an empty string through orEmpty.
        mWebViewPop.loadUrl(mWebViewPop.url.orEmpty(), cLogic.getHeader(info))
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    /**
     * 새 POP View진입
     *
     * @param redirectUrl
     * @param closeAction
     * @param nav
     */
    fun popSubWebView(redirectUrl: String, closeAction: String, nav: String) {
        // The action is kept so that this screen can report it if it finishes, while the child
        // gets its own copy as an extra.
        this.closeAction = closeAction
        val intent = Intent(this, PopWebActivity::class.java)
        intent.putExtra("redirectUrl", redirectUrl)
        intent.putExtra("closeAction", closeAction)
        // The nav flag is case-insensitive; for example, "Y" or "y" gives true and anything else
        // gives false.
        intent.putExtra("navBtn", (nav.toLowerCase() == "y"))
        // Request code 1002 sends the child's finishAct result to the first branch of
        // onActivityResult.
        startActivityForResult(intent, 1002)
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    private fun initIntent() {
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("closeAction")) {
                // Each extra only overrides its default when its key is present; a present
                // closeAction or redirectUrl key must hold a non-null string, or the assertion
                // throws.
                closeAction = extras.getString("closeAction")!!
            }
            if (extras.containsKey("redirectUrl")) {
                redirectUrl = extras.getString("redirectUrl")!!
            }
            if (extras.containsKey("navBtn")) {
                showNavBtn = extras.getBoolean("navBtn")
            }
            if (extras.containsKey("showTabBar")) {
                showTabBar = extras.getBoolean("showTabBar")
            }
            if (extras.containsKey("isFromMainActivity")) {
                isFromMainActivity = extras.getBoolean("isFromMainActivity")
            }
            println("Pop Get Intents :: $redirectUrl / $showNavBtn / $isFromMainActivity / $closeAction")
        }
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    private fun initView() {
        // The debug flag and the swipe listener are set before the WebView is configured, and the
        // first load comes last, after every listener is in place.
        super.setEnableWbDebug(true)
        setSwipeRefreshLayout()
        initWebView()

        pop_top_nav_close_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A non-empty return URL set by showTopNavBar turns the close button into "go back
                // to that page and hide the bar"; otherwise the screen finishes without setting a
                // result.
                if (topNavReturnURL != null) {
                    if (topNavReturnURL!!.isNotEmpty()) {
                        topNavBarOnOff(false)
                        loadWebView(topNavReturnURL!!)
                        return
                    }
                }
                finish()
            }
        })
        testBtn2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onClickTestButton()
            }
        })

        // The top bar and the tab bar start in the state given by the "navBtn" and "showTabBar"
        // extras, which both default to false.
        topNavBarOnOff(showNavBtn)
        tabBarOnOff(showTabBar)

        tab_bar_home_btn.setOnClickListener(botTabBarClickListner)

        tab_bar_story_on_btn.setOnClickListener(botTabBarClickListner)

        tab_bar_hz_btn.setOnClickListener(botTabBarClickListner)

        tab_bar_pensalon_btn.setOnClickListener(botTabBarClickListner)

        tab_bar_locker_btn.setOnClickListener(botTabBarClickListner)
        loadWebView(redirectUrl)
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    private fun onClickTestButton() {
        // Feeds a fixed popNavBtn scheme into parseScheme, which lets the test button drive the
        // same path as a page-issued scheme.
        val urlEncode =
            "story24://popNavBtn?redirectUrl=https://m.bookshop.example/Momo/Member/Adult.aspx?ReturnURL=https://stories.bookshop.example&afterAction=moveTo&navBtn=Y&returnUrl=&isTabBar=N"
        Yes24WebViewUtil.parseScheme(urlEncode, this)
    }

    /*-------------------------------
        BELOW AREA - Function Begin
         -------------------------------*/
    private fun initWebView() {
        mChromeClient = Yes24ChromeClientPop(this)
        mWebviewClient = Yes24WebviewClientPop(this)
        // Cookies are accepted, third-party ones too on Lollipop and later, so a login cookie that
        // a page sets stays in the shared CookieManager.
        CookieManager.getInstance().setAcceptCookie(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebViewPop, true)
        }
        mWebViewPop.let {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.setSupportZoom(true)
            it.settings.builtInZoomControls = true
            // Multiple-window support and automatic window opening let the chrome client receive
            // window-open requests.
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.settings.setSupportMultipleWindows(true)
            it.settings.useWideViewPort = true
            // The app's agent marker is added after the default user agent string, not in place of
            // it.
            it.settings.userAgentString = it.settings.userAgentString + STORY24_USER_AGENT
            it.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            it.settings.pluginState = WebSettings.PluginState.ON_DEMAND

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // http images still show on https pages; http scripts are blocked
                it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            it.settings.setDisplayZoomControls(false)

            it.setWebViewClient(mWebviewClient)
            it.setWebChromeClient(mChromeClient)
            // On a key press, Back steps through WebView history and, with no history left, calls
            // finishAct so the parent gets a result; other keys return false, while every
            // non-press event, such as key up, is consumed by returning true.
            it.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    Logger.print("backCheck mWebView POP:" + mWebViewPop.url)
                    val canGoBack = mWebViewPop.canGoBack()
                    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack) {
                        mWebViewPop.goBack()
                        return@OnKeyListener true
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finishAct()
                    }
                    return@OnKeyListener false
                }
                true
            })

            // The interface is exposed to page scripts under the name "Android", which gives
            // Base64UrlDownloader's JavaScript interface a way in from the page.
            it.addJavascriptInterface(Base64UrlDownloader.JavaScriptInterface(this), "Android");

            it.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                when (Base64UrlDownloader.getBase64UrlType(url)) {
                    Base64UrlDownloader.Base64UrlType.Blob -> {
                        val loadUrl: String = Base64UrlDownloader.getBase64StringFromBlobUrl(url)
                        mWebViewPop.loadUrl(loadUrl)
                    }
                    Base64UrlDownloader.Base64UrlType.Data -> {
                        // Download
                        Base64UrlDownloader.createAndSaveImageFromBase64Url(url, this);
                    }
                    Base64UrlDownloader.Base64UrlType.None -> {
                        Yes24WebViewUtil.downloadFileFromWebView(this, url, userAgent, contentDisposition, mimeType)
                    }
                }
            })
        }
        // Hardware acceleration is set on the whole window after the WebView is set up.
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    fun topNavBarOnOff(visible: Boolean) {
        mRviewTopPop.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun finishAct() {
        // The default close hides the top nav and shows the tab bar in the result that the parent
        // reads.
        finishAct(false, true)
    }

    /*-------------------------------
    BELOW AREA - Function Begin
     -------------------------------*/
    private fun finishAct(showTopNav: Boolean, showTabBar: Boolean) {
        // Returns RESULT_OK with the current closeAction and redirectUrl, which the parent's
        // request-1002 branch reads; redirectUrl must already be set, or building the extras
        // throws.
        Log.d(LOGTAG, "=========== FINISH POP " + closeAction + " / " + redirectUrl)
        val data = Intent()
        data.putExtra("closeAction", closeAction)
        data.putExtra("redirectUrl", redirectUrl)
        data.putExtra("navBtn", showTopNav)
        data.putExtra("showTabBar", showTabBar)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * load URL
     *
     * @param url the url
     */
    private fun loadWebView(url: String) {
        mWebViewPop.loadUrl(url, cLogic.getHeader(null))
    }

    /*
     * login cookie check
     * Web 에서 로그인 체크시 앱에서 쿠키체크하여 로그인정보 set
     * */
    fun setCookie(cookieStrParam: String) {
        try {
            // Swapping semicolons for newlines turns each cookie into one Properties line; for
            // example, "a=1; ServiceCookies=x" becomes the lines "a=1" and " ServiceCookies=x",
            // and since load skips leading whitespace the key ServiceCookies is found.
            var cookieStr = cookieStrParam.replace(";", "\n")
            cookies.clear()
            cookies.load(ByteArrayInputStream(cookieStr.toByteArray()))
            // The loginFlag checks mean a login or logout runs only when the cookie state differs
            // from the app's current state, so repeated calls with the same cookies do nothing.
            if (cookies.containsKey("ServiceCookies")) {
                if (!loginFlag) {
                    cLogic.login(cookies)
                    login()
                }
            } else {
                if (loginFlag) {
                    cLogic.logout()
                    logout()
                }
            }
        } catch (e: Exception) {
            // Parse and login errors are only logged, so a bad cookie string leaves the login
            // state as it was.
            Log.e(LOGTAG, "setCookie error : " + e.message)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        PermissionManager.getInstance(mContext).onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDialogPermissionReqResult(gubun: Int) {
        // The preference is written as "Y" before the permission check starts.
        cLogic.setPreference(PREF_KEY_PERMISSION_REQ_SHOW, "Y")
        PermissionManager.getInstance(mContext)
            .checkPermission(Constants.CHECK_PERMISSION_START_FOR_PMS, true)
    }

    override fun onExitPopupLinkListener(gubun: Int, data: String?) {
        data?.let { loadWebView(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // depth never goes below zero here, while activityStackPos is always lowered.
        if (depth > 0) {
            depth--
        }

        unregisterReceiver(onDownloadComplete)

        activityStackPos--
        Logger.print("qq check activitNum onDestroy activityStackPos:"+ activityStackPos)
    }

    /**
     * Forwards the scheme's showNavBtn string, which popSubWebView compares with "y".
     */
    override fun popSubWebView(info: PopSubWebViewData) {
        popSubWebView(info.redirectUrl, info.closeAction, info.showNavBtn)
    }

    override fun showTopNavBar(info: PopNavBtnInfo) {
        // The return URL is kept for the close button, and a non-empty redirect is loaded right
        // away with the bar shown.
        topNavReturnURL = info.returnUrl
        topNavRedirectURL = info.redirectUrl
        topNavBarOnOff(true)
        if (info.redirectUrl != null) {
            if (info.redirectUrl!!.length > 0) {
                loadWebView(info.redirectUrl!!)
            }
        }
    }

    override fun sharePage(json: String) {
        try {
            // A share failure is caught and shown as a toast with the exception message, so it
            // does not end the screen.
            SNSShareCommon(this).reqShareInfo(json)
        } catch (e: Exception) {
            println("sharePage exception:${e.localizedMessage}")
            Toast.makeText(this, "오류 : ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun setPushInfo(data: String?) {
        // Only the exact string "Y" enables the ad push; null or any other value disables it.
        PushManager.getInstance().setAdPushEnable(data == "Y")
    }

    override fun closeAction(info: CloseActionInfo) {
        // A null redirect becomes an empty string, so the parent's redirectUrl extra is never
        // null.
        closeAction = info.afterAction
        redirectUrl = info.redirectUrl ?: ""
        Logger.print("CLoSE afterAction:" + closeAction)
        finishAct(info.showNavBtn, info.showTabBar)
        onSwipeRefreshFnish()
    }

    override fun closeAllAction(info: CloseActionInfo) {
        // CLEAR_TOP with SINGLE_TOP takes the user back to the MainActivity already running,
        // closing the screens above it, with the action and URL as extras; this screen does not
        // call finish itself.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("redirectUrl", info.redirectUrl)
        intent.putExtra("closeAction", info.afterAction)
        intent.putExtra("returnUrl", info.returnUrl ?: "")
        intent.putExtra("navBtn", info.showNavBtn)
        intent.putExtra("showTabBar", info.showTabBar)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun chkScmCanGoBack(isTabBar: Boolean) {
        // Unlike the Back key, this finishes without a result when there is no history, and the
        // tab bar is changed only when the WebView can go back.
        val canGoBack = mWebViewPop.canGoBack()
        if (canGoBack) {
            tabBarOnOff(isTabBar)
            mWebViewPop.goBack()
        } else {
            finish()
        }
    }

    override fun tabBarOnOff(show: Boolean) {
        li_pop_tab_bar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun parentAction(action: String) {
        // The "isFromMainActivity" launch extra decides whether the action reaches MainActivity or
        // is only logged.
        if (isFromMainActivity) {
            MainActivity.parentActionMain(action)
        } else {
            parentActionPopWebView(action)
        }
    }

    override fun moveTab(position: Int) {
        // Uses the same clear-top flags as closeAllAction, so MainActivity comes to the front and
        // gets the tab index in "moveTab".
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("moveTab", position)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun doTabScheme(info: TabSchemeInfo) {
        closeAction = ""
        // The child opens with the top nav shown, and since its request code is
        // CERTIFICATION_RESULT_CODE, a script it returns through evaluateJavascript is run in this
        // screen.
        val intent = Intent(this, PopWebActivity::class.java)
        intent.putExtra("redirectUrl", info.redirectUrl)
        intent.putExtra("closeAction", closeAction)
        intent.putExtra("navBtn", true)
        startActivityForResult(intent, Constants.CERTIFICATION_RESULT_CODE)
        FirebaseCrashlytics.getInstance().log("Called TabScheme :: depth : $depth || scheme : ${info.scheme}")
        FirebaseCrashlytics.getInstance().recordException(NullPointerException())
    }

    override fun evaluateJavascript(script: String) {
        // The script is not run here; it goes back to the opener, which runs it in its own WebView
        // from the CERTIFICATION_RESULT_CODE branch.
        val data = Intent()
        data.putExtra("script", script)
        setResult(RESULT_OK, data)
        finish()
    }

    /*
     * 로그인/로그아웃 처리
     * */
    private fun login() {
        // The "login" extra tells the MainActivity already running about the new login state;
        // setCookie calls this only after cLogic.login.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("login", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun logout() {
        val intent = Intent(this, MainActivity::class.java)
        // Mirrors login with a "logout" extra, sent after cLogic.logout.
        intent.putExtra("logout", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
