/*
 * Hosts five tabbed WebViews inside one activity and routes every navigation request into them:
 * tab buttons, deep links, push intents, bus events and results from the pop-up web activity all
 * end in loadWebView, setCurrentPage or popSubWebView. Startup runs onCreate, then showIntro and
 * initView, then hideIntro, which walks through onboarding and permissions, loads every tab once
 * and handles the launch intent. The flag didFinishLoadWeb, the version callbacks and the
 * build-store checks decide which caller triggers that first load. Shared state is mCurrentPage,
 * which picks the active WebView and swipe layout by index, plus the top-nav URLs and the pending
 * closeAction read back in onActivityResult.
 */
package com.quavolio.story24.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cafe.adriel.kbus.KBus

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quavolio.commerce.control.CustomSwipeToRefresh
import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.core.Story24Application
import com.quavolio.story24.core.isMainActivity
import com.quavolio.story24.customUi.dialog.DialogExitPopup
import com.quavolio.story24.customUi.dialog.DialogPermissionReq
import com.quavolio.story24.push.PushManager
import com.quavolio.story24.utils.CloseActionInfo
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.PermissionManager
import com.quavolio.story24.utils.PopNavBtnInfo
import com.quavolio.story24.utils.PopSubWebViewData
import com.quavolio.story24.utils.SNSShareCommon
import com.quavolio.story24.utils.SchemeActionListener
import com.quavolio.story24.utils.TabSchemeInfo
import com.quavolio.story24.utils.VersionChecker
import com.quavolio.story24.utils.VersionCheckerListener
import com.quavolio.story24.webView.Base64UrlDownloader
import com.quavolio.story24.webView.Yes24ChromeClient
import com.quavolio.story24.webView.Yes24WebViewUtil
import com.quavolio.story24.webView.Yes24WebviewClient

import java.io.ByteArrayInputStream
import java.io.File
import java.util.Properties
import java.util.concurrent.Executor

class MainActivity : Yes24CommonActivity(), DialogPermissionReq.IDialogPermissionReqResultListener, DialogExitPopup.IExitPopupLinkListener,
    SchemeActionListener, VersionCheckerListener {

    /**
     * Return and redirect URLs kept for the top nav bar; the close button and
     * showTopNavBarAndLoadUrl load one of them depending on whether the bar is being shown or
     * hidden.
     */
    var topNavReturnURL: String? = null
    var topNavRedirectURL: String? = null
    private var dialogPermissionReq: DialogPermissionReq? = null
    /**
     * Off-screen WebView created by loadPid; it is never added to the layout and is released by
     * removePidWebView.
     */
    var pidWebView: WebView? = null
    var didLoadPid = false
    /**
     * Set by loadWebViewsAll so loadFirstWebPage only loads the tabs once, whichever of hideIntro,
     * initView or the version callbacks gets there first.
     */
    private var didFinishLoadWeb = false
    /**
     * Per-tab first-load flags that checkFinishFirstLoad sets as each WebView reports in; all five
     * must be true before it reports completion.
     */
    var didLoadMain = false
    var didLoadStoryOn = false
    var didLoadHz = false
    var didLoadPensalon = false
    var didLoadLocker = false
    /**
     * Time of the last back press that showed the exit snackbar, compared against the 2000 ms
     * window in toastExitApp.
     */
    private var backKeyPressedTime: Long = 0
    private var firstInit = false
    /**
     * Version string from VersionChecker; null until a callback arrives, and onError sets it to
     * empty so getBaseUrlParam falls back to its fixed value.
     */
    private var latestVersion :String? = null
    companion object {
        const val TAG = "MainActivity"

        /**
         * Posts an action onto the bus; the subscription made in onStart receives it on this
         * activity and treats it as a refresh or a URL to load.
         */
        fun parentActionMain(action: String) {
            KBus.post(MainActionEvent(action))
        }
        /**
         * Only logs the action; the one-argument closeAction(closeAction) calls in
         * onActivityResult pass a String? and so resolve here rather than to the CloseActionInfo
         * override.
         */
        fun closeAction(action: String?) {
            Log.d(TAG, "MAIN closeAction " + action)
        }
        var depth = 0

    }

    /**
     * One chrome client is shared by all five tab WebViews, so its file-chooser fields
     * (mFilePathCallback, mCameraFilePath, mUploadMessage) hold state for whichever tab opened the
     * chooser last.
     */
    lateinit var mChromeClient: Yes24ChromeClient
    /**
     * Each tab gets its own web view client built with its CurrentPageState, so page callbacks can
     * tell which tab they belong to.
     */
    @Transient lateinit var mWebviewClient: Yes24WebviewClient
    @Transient lateinit var mWebviewClient_StoryOn: Yes24WebviewClient
    @Transient lateinit var mWebviewClient_Hz: Yes24WebviewClient
    @Transient lateinit var mWebviewClient_PenSalon: Yes24WebviewClient
    @Transient lateinit var mWebviewClient_Locker: Yes24WebviewClient
    lateinit var mHandler: Handler

    /**
     * Back goes back in the active tab's history when it has any and consumes the key; otherwise
     * back runs the double-press exit check, and every other path returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val canGoBack: Boolean = getCurrentWebView().canGoBack()
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack) {
            getCurrentWebView().goBack()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            toastExitApp()
        }
        return false
    }

    /**
     * Chooses the base URLs written to Constants by initBaseUrl and changeServer;
     * parseExternalLinkData also compares it against Live to rewrite incoming links.
     */
    var serverState: ServerState = ServerState.Live
    /**
     * Active tab; getCurrentWebView and getRefreshLayout index their view lists by its index, and
     * only setCurrentPage changes it.
     */
    private var mCurrentPage:CurrentPageState = CurrentPageState.Main

    /**
     * Last eventModeYn cookie value pushed to PushManager; setCookie compares against it so the
     * push setting only updates when the value changes.
     */
    private var lastEventModeFlag: String? = null

    // 쿠키 스트링을 담을 Properties 변수
    private lateinit var cookies: Properties

    // 유틸 클래스 변수
    private lateinit var cLogic: CommonLogic

    @SuppressLint("SetJavaScriptEnabled")
    override fun onStart() {
        super.onStart()
        // Unsubscribing first keeps repeated onStart calls from stacking a second handler that
        // would run every event twice.
        KBus.unsubscribe(this)
        KBus.subscribe<MainActionEvent>(this) { event ->
            // 함수명 : mainAction
            // 함수내용 : 메인 로드 함수
            val mainAction = event.action
            Log.d(TAG, "MAIN mainActionmainAction EB! " + mainAction)
            if (mainAction.isNotBlank()) {
                // The comparison ignores case, so any casing of the REFRESH type name reloads; any
                // other non-blank text is loaded as a URL into the current tab.
                if (Constants.WebViewActionType.REFRESH.name.toLowerCase() == mainAction.toLowerCase()) {
                    reloadWebView("refresh")
                } else {
                    loadWebView(mainAction)
                }
            }
        }
    }

    /**
     * Copies the selected server's URLs into the global Constants fields, which other code reads;
     * it must run before any tab URL is built.
     */
    fun initBaseUrl() {
        Constants.URL_BASE = serverState.baseUrl
        Constants.URL_BASE_PREFIX = serverState.baseUrlPrefix
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Only Play Store builds ask for the latest version; its callbacks can start the first
        // load, while OneStore builds load from initView instead.
        if (Story24Application.builtForPlayStore()) {
            getLatestVersion()
        }
        FirebaseApp.initializeApp(this@MainActivity)
        initBaseUrl()

        cookies = Properties()
        cLogic = CommonLogic.getInstance()
        // The Handler is created on the main thread, so it posts to the main looper.
        mHandler = Handler()

        // init view
        showIntro()
        // initView must come after the cookies and cLogic assignments above, since the tab loads
        // it may start build headers through cLogic.
        initView()

        // Push 정보 세팅
        val pushManager: PushManager = PushManager.getInstance()
        pushManager.initPush(applicationContext)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Global flag that is true only while this activity is resumed; onPause clears it.
        isMainActivity = true
    }

    override fun onPause() {
        super.onPause()
        isMainActivity = false
    }

    private fun showIntro() {
        findViewById<ImageView>(R.id.iv_intro).visibility = View.VISIBLE
        // The splash GIF is loaded with ShowIntroListener attached, which receives the load events
        // for the intro image.
        Glide.with(this)
            .asGif()
            .load(R.drawable.gif_splash)
            .listener(ShowIntroListener(this))
            .apply(
                RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false))
           .into(findViewById<ImageView>(R.id.iv_intro))
    }

    /**
     * Ends the splash: clears the Glide request, hides the image, then runs onboarding or
     * permissions, the first tab load and the launch intent, in that order, so deep links land in
     * tabs that have already started loading.
     */
    internal fun hideIntro() {
        Glide.with(this).clear(findViewById<ImageView>(R.id.iv_intro))
        findViewById<ImageView>(R.id.iv_intro).visibility = View.GONE
        requestAppNeeds()
        loadFirstWebPage()
        existIntentPageInfo(intent)
    }

    /**
     * Skips onboarding and goes straight to the permission check when the stored onboarding
     * preference equals the done value; a missing or different value shows the pager instead.
     */
    private fun requestAppNeeds() {
        // 온보드 표시 여부 체크하여
        if (cLogic.hasKeyPrefString(cLogic.KEY_PREF_ONBOARD)) {
            val isDoneOnBoard = cLogic.getPreferenceStringValue(cLogic.KEY_PREF_ONBOARD)
            if (isDoneOnBoard == cLogic.VALUE_PREF_ONBOARD) {
                checkPermission()
                return
            }
        }

        findViewById<ViewPager2>(R.id.mVpOnBoard).visibility = View.VISIBLE
        // Passed to the adapter and run from the last onboarding page, so permissions are checked
        // only after onboarding finishes.
        val callBackBoard : () -> Unit = {
            checkPermission()
        }

        findViewById<ViewPager2>(R.id.mVpOnBoard).adapter = PagerRecyclerAdapter(findViewById<ViewPager2>(R.id.mVpOnBoard),cLogic,callBackBoard)
        findViewById<ViewPager2>(R.id.mVpOnBoard).orientation = ViewPager2.ORIENTATION_HORIZONTAL
    }

    private fun loadFirstWebPage() {
        if(!didFinishLoadWeb)
            loadWebViewsAll()
    }

    /**
     * Returns true when the intent was handled, which makes onNewIntent stop. Checks run in order:
     * push URL extra, then VIEW-intent share link, then any data URI with a loadurl scheme.
     */
    private fun existIntentPageInfo(intent: Intent):Boolean {

        //PUSH INFO ===========================
        if (intent.getStringExtra(Constants.EXTRA_KEY_WEBVIEW_URL) != null) {
            val url: String? = intent.getStringExtra(Constants.EXTRA_KEY_WEBVIEW_URL)
            val push: PushManager = PushManager.getInstance()
            // When the URL extra is present, the message id, mode and label code extras must be
            // present too, because each is unwrapped with !!.
            push.requestUnReadPush(
                intent.extras!!.getString(Constants.EXTRA_KEY_MSG_ID)!!,
                intent.extras!!.getString(Constants.EXTRA_KEY_MSG_MODE)!!,
                intent.extras!!.getString(Constants.EXTRA_KEY_LABEL_CODE)!!
            )

            url?.let {
                moveEventUrl(it)
            }
            return true
        }

        if (Intent.ACTION_VIEW == intent.action) {
            if(processSharingKaKaoLink(intent.data)) {
                return true
            }
        }

        if (intent.data != null) {
            val uri: Uri = intent.data!!
            if(parseExternalLinkData(uri)) {
                // URL SCHEME으로 들어와서 웹페이지 처리 필요한경우
                return true
            }
        }
        return false
    }

    /**
     * Stores the version before calling loadFirstWebPage so the appended latestVer carries it; if
     * the tabs were already loaded, only later URLs built by getBaseUrlParam use it.
     */
    override fun onComplete(version: String) {
        latestVersion= version
        loadFirstWebPage()
    }

    override fun onError() {
        // Sets empty instead of leaving null, marking that the check finished; getBaseUrlParam
        // treats both the same and uses its fixed version.
        latestVersion = ""
        if(!didFinishLoadWeb)
            loadWebViewsAll()
    }



    private fun getLatestVersion(){
        VersionChecker(
            packageName,
            this
        ).execute()
    }


    /**
     * Handles scheme links of the form ...?loadurl=<url>. Only the text between the first and
     * second "?" is used, so any query inside the target URL is dropped.
     */
    private fun parseExternalLinkData(uri: Uri):Boolean {
        val check = uri.toString()
        if (!check.contains("loadurl")) {
            return false
        }

        val splitCheck:List<String> = check.split("?")
        if(splitCheck.size < 2) {
            return false
        }
        val parsedUrl:String = splitCheck[1]

        var convertedUrl:String = parsedUrl
        // On Dev or Stage, live-server prefixes inside the link are rewritten to the current
        // server's prefix, so a live link still opens on the test server.
        if(serverState != ServerState.Live && convertedUrl.contains(ServerState.Live.baseUrlPrefix)){
            convertedUrl = splitCheck[1].replace(ServerState.Live.baseUrlPrefix, serverState.baseUrlPrefix)
        }

        // Picks the first tab, in enum order, whose baseUrl appears in the link. With no match it
        // returns false and the intent counts as unhandled.
        val filtered = CurrentPageState.values().filter { page ->
            convertedUrl.contains(page.baseUrl)
        }

        if(filtered.size < 1) return false

        // setCurrentPage runs with needLoad true, so the tab being left is reset to its base URL
        // before the linked page loads in the new one.
        setCurrentPage(filtered[0])
        // then the linked page itself in that tab
        loadWebView(convertedUrl.substringAfter("loadurl="))

        return true
    }

    /**
     * Marks the given WebView's tab as loaded and returns true only once all five flags were
     * already set before this call. For example, the call that sets the fifth flag still returns
     * false, and the next call returns true.
     */
    fun checkFinishFirstLoad(webview: WebView): Boolean {
        var finishFirstLoad = false
        if (!didLoadMain || !didLoadStoryOn || !didLoadHz || !didLoadPensalon || !didLoadLocker) {
            when (webview) {
                findViewById<WebView>(R.id.mWebViewMain) -> didLoadMain = true
                findViewById<WebView>(R.id.mWebViewStoryOn) -> didLoadStoryOn = true
                findViewById<WebView>(R.id.mWebViewHZ) -> didLoadHz = true
                findViewById<WebView>(R.id.mWebViewPenSalong) -> didLoadPensalon = true
                findViewById<WebView>(R.id.mWebViewLocker) -> didLoadLocker = true
            }
        } else {
            finishFirstLoad = true
        }
        return finishFirstLoad
    }


    fun removePidWebView() {
        Yes24WebViewUtil.printCookie()
        pidWebView = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadPid() {
        didLoadPid = true
        pidWebView = WebView(this)
        pidWebView!!.settings.userAgentString =
            "${pidWebView!!.settings.userAgentString}${Constants.STORY24_USER_AGENT}"
        val baseUrlParam: String = getBaseUrlParam(CurrentPageState.Main.baseUrl)
        val pidUrl: String =
            Constants.PID_URL + "appName=" + Constants.PID_APP_NAME + "&APP_V=1.0.6&ReturnURL=" + Uri.encode(baseUrlParam)

        pidWebView!!.setWebChromeClient(Yes24ChromeClient(this))
        val pidWebClient = Yes24WebviewClient(this,CurrentPageState.Main)
        // Marks this client as serving the PID WebView so it can behave differently from the tab
        // clients.
        pidWebClient.isPidWebView = true
        pidWebView!!.webViewClient = pidWebClient
        pidWebView!!.loadUrl(pidUrl)
    }

    fun onSwipeRefreshFnish() {
        // Only the active tab's spinner is stopped, so a refresh started on another tab would keep
        // spinning.
        getRefreshLayout(mCurrentPage).isRefreshing = false
        Logger.printDummy("onSwipeRefresjFinish")
    }

    private fun setSwipeRefreshLayout() {
        CurrentPageState.values().forEach {state->
            getRefreshLayout(state).setOnRefreshListener {
                try {
                    reloadWebView(null, true)
                } catch (e: IllegalStateException) {
                    FirebaseCrashlytics.getInstance()
                        .log("swipe exception url : ${getCurrentWebView().url}")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            getRefreshLayout(state).setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
        }
    }

    /**
     * Precedence: login flag, then logout flag, then push, share or deep-link data, then a tab
     * move, and only otherwise a nav action. setIntent is updated only in that last case.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            val tab = intent.getIntExtra("moveTab", -1)
            val loginFlag = intent.getBooleanExtra("login", false)
            val logoutFlag = intent.getBooleanExtra("logout", false)
            if (loginFlag) {
                setLoginUI()
                return
            }

            if (logoutFlag) {
                setLogoutUI()
                return
            }

            if(existIntentPageInfo(intent)) {
                return
            }

            // moveTab ignores indexes that CurrentPageState.getCurrentPage does not map to a page.
            if (tab > -1) {
                moveTab(tab)
            } else {

                val closeAction = intent.getStringExtra("closeAction")
                val redirectUrl = intent.getStringExtra("redirectUrl")
                val returnUrl = intent.getStringExtra("returnUrl")
                val isNavBtn = intent.getBooleanExtra("navBtn", false)
                val showTabBar = intent.getBooleanExtra("showTabBar", true)
                tabBarOnOff(showTabBar)
                navTypeAction(
                    closeAction,
                    redirectUrl,
                    returnUrl,
                    isNavBtn,
                    showTabBar
                )

                setIntent(intent)
            }
        }
    }

    /**
     * Push URLs always open in the pop-up web activity with no close action, nav button "n" and no
     * tab bar.
     */
    private fun moveEventUrl(url: String){
        popSubWebView(url, "", "n", false)
    }

    /**
     * Reads query "url=<target>", strips a live, stage or dev prefix and finds the tab whose
     * urlPrefix starts the rest. Hz opens in its own tab, others open in the pop-up. Every path
     * returns false, so existIntentPageInfo always goes on to the data-URI check.
     */
    private fun processSharingKaKaoLink(uri: Uri?):Boolean {
        uri?.query?.let { query ->
            var targetUrl = ""

            val startString: String = "url="
            if (!query.startsWith(startString)) return false

            targetUrl = query.substring(startString.length)

            // A target without one of the three known prefixes returns false at once.
            targetUrl = when {
                (targetUrl.startsWith(Constants.URL_LIVE_PREFIX)) -> targetUrl.substring(Constants.URL_LIVE_PREFIX.length)
                (targetUrl.startsWith(Constants.URL_STAGE_PREFIX)) -> targetUrl.substring(Constants.URL_STAGE_PREFIX.length)
                (targetUrl.startsWith(Constants.URL_DEV_PREFIX)) -> targetUrl.substring(Constants.URL_DEV_PREFIX.length)
                else -> return false
            }

            for (page in CurrentPageState.values()){
                if (targetUrl.startsWith(page.urlPrefix)) {
                    if (page == CurrentPageState.Hz) {
                        setCurrentPage(page)
                        // Loads the full original target, prefix included, not the stripped text
                        // used for matching.
                        getCurrentWebView().loadUrl(query.substring(startString.length))
                    } else {
                        popSubWebView(query.substring(startString.length), "", "n", false)
                    }
                    return false
                }
            }

            // 아무링크도 해당하지 않을 경우 외부링크 처리를 위해 return false
        }
        return false
    }

    fun topNavBarOnOff(show:Boolean) {
        findViewById<RelativeLayout>(R.id.mRviewTopPopMain).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Showing the bar loads the redirect URL and hiding it loads the return URL; a null or empty
     * URL leaves the page unchanged.
     */
    private fun showTopNavBarAndLoadUrl(show:Boolean, redirectUrl:String?, returnUrl:String?) {
        topNavBarOnOff(show)
        if (show) {
            if (redirectUrl != null && redirectUrl.length > 0) {
                loadWebView(redirectUrl)
            }
        } else {
            if (returnUrl != null && returnUrl.length > 0) {
                loadWebView(returnUrl)
            }
        }
    }

    /**
     * Keeps the current chrome state. With the nav bar shown, returnUrl becomes null and url loads
     * as the redirect. With it hidden, url is passed as returnUrl and loads when
     * showTopNavBarAndLoadUrl hides the bar, so url loads either way.
     */
    fun navTypeAction(action: String?, url: String?) {
        val navShown = findViewById<View>(R.id.mRviewTopPopMain).visibility == View.VISIBLE
        navTypeAction(action, url, if (navShown) null else url, navShown, findViewById<View>(R.id.li_tab_bar).visibility == View.VISIBLE)
    }
    fun navTypeAction(
        action: String?,
        redirectUrl: String?,
        returnUrl: String?,
        navBtn: Boolean,
        showTabBar: Boolean
    ) {
        // A null or blank action does nothing; the lower-cased text is mapped to an action type,
        // and types with no branch below are ignored.
        if (action == null || action.isBlank() || action.length == 0) return

        val actionLower = action.toLowerCase()

        val actionType: Constants.WebViewActionType = Constants.WebViewActionType.getType(actionLower)

        when (actionType) {
            Constants.WebViewActionType.REFRESH -> {
                reloadWebView("refresh")
            }
            // CLOSEALL and URL/MOVETO share the same body: store the nav URLs, show or hide the
            // bar with its load, then set the tab bar.
            Constants.WebViewActionType.CLOSEALL -> {
                topNavRedirectURL = redirectUrl
                topNavReturnURL = returnUrl

                showTopNavBarAndLoadUrl(navBtn, redirectUrl, returnUrl)

                tabBarOnOff(showTabBar)
            }
            Constants.WebViewActionType.URL, Constants.WebViewActionType.MOVETO -> {
                topNavRedirectURL = redirectUrl
                topNavReturnURL = returnUrl

                showTopNavBarAndLoadUrl(navBtn, redirectUrl, returnUrl)

                tabBarOnOff(showTabBar)
            }
            // Both open kinds need a redirect URL. The external kind opens the pop-up with the nav
            // button ("y"), the plain kind without it ("n"), and both pass the raw action as the
            // close action.
            Constants.WebViewActionType.OPENNEW_EXTERNAL -> {
                if(redirectUrl == null) {
                    return
                }
                popSubWebView(redirectUrl, action, "y", showTabBar)
            }
            Constants.WebViewActionType.OPENNEW -> {
                if(redirectUrl == null) {
                    return
                }
                popSubWebView(redirectUrl, action, "n", showTabBar)
            }
            else -> {}
        }
    }

    /**
     * Runs on the UI thread because it may come from the onboarding callback. A non-blank stored
     * answer means the request dialog was already accepted, so the three permission groups are
     * checked directly; otherwise the dialog is shown once.
     */
    fun checkPermission() {
        runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }

            val allowPermissonDialog = cLogic.getPreferenceStringValue(Constants.PREF_KEY_PERMISSION_REQ_SHOW)
            if (allowPermissonDialog != null && allowPermissonDialog.replace(" ", "") != "") {
                PermissionManager.getInstance(mContext)
                    .checkPermission(Constants.CHECK_PERMISSION_START_FOR_PMS, false)
                PermissionManager.getInstance(mContext)
                    .checkPermission(Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE, true)
                PermissionManager.getInstance(mContext)
                    .checkPermission(Constants.CHECK_PERMISSION_CAMERA_BARCODE, true)
            } else {
                // The dialog is created once and reused; isShowing stops a second show if
                // checkPermission runs again while it is open.
                if (dialogPermissionReq == null) {
                    dialogPermissionReq = DialogPermissionReq(this@MainActivity)
                }
                dialogPermissionReq?.iDialogPermissionReqResultListener = this@MainActivity
                if (!dialogPermissionReq!!.isShowing) {
                    dialogPermissionReq!!.dialogShow()
                }
            }
        }
    }

    //test button
    private fun initViewForDebug(){
        // The test button and server switcher only appear when SHOW_TEST_BUTTON is set, but their
        // click listeners are attached either way.
        if(Constants.SHOW_TEST_BUTTON) {
            findViewById<Button>(R.id.testBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_server_change).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.testBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_server_change).visibility = View.GONE
        }

        findViewById<Button>(R.id.testBtn).setOnClickListener {
            onClickTestButton()
        }

        findViewById<Button>(R.id.btn_dev_server).setOnClickListener {
            changeServer(ServerState.Dev)
        }

        findViewById<Button>(R.id.btn_stage_server).setOnClickListener {
            changeServer(ServerState.Stage)
        }

        // Despite the id, this button switches back to the Live server.
        findViewById<Button>(R.id.btn_show_cookie).setOnClickListener {
            changeServer(ServerState.Live)
        }

        findViewById<Button>(R.id.btn_show_apptest).setOnClickListener {
            val apptest_url = "https://app-stage.example/apptest"
            loadWebView(apptest_url)

        }

        findViewById<Button>(R.id.btn_hide_server).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_server_change).visibility = View.GONE
        }
    }

    private fun initView() {
        initViewForDebug()

        setSwipeRefreshLayout()

        initWebViews()

        // OneStore builds start loading tabs here without waiting for the intro; Play Store builds
        // wait for the version callback or hideIntro.
        if(Story24Application.builtForOneStore()){
            loadFirstWebPage()
        }

        // Closing the top bar hides it, which loads the stored return URL, and restores the tab
        // bar.
        findViewById<ImageButton>(R.id.btn_top_nav_close).setOnClickListener {
            showTopNavBarAndLoadUrl(false, topNavRedirectURL, topNavReturnURL)
            tabBarOnOff(true)
        }

        findViewById<Button>(R.id.tab_bar_home_btn).setOnClickListener(botTabBarClickListener)
        findViewById<Button>(R.id.tab_bar_story_on_btn).setOnClickListener(botTabBarClickListener)
        findViewById<Button>(R.id.tab_bar_hz_btn).setOnClickListener(botTabBarClickListener)
        findViewById<Button>(R.id.tab_bar_pensalon_btn).setOnClickListener(botTabBarClickListener)
        findViewById<Button>(R.id.tab_bar_locker_btn).setOnClickListener(botTabBarClickListener)
    }

    private fun onClickTestButton() {
        val webSettings: WebSettings = getCurrentWebView().settings
        val agent = webSettings.userAgentString
        println(agent)
    }

    /**
     * Loads every tab's base URL with default params appended. Login and logout call this
     * directly, so it can run again after the first load.
     */
    private fun loadWebViewsAll(){
        didFinishLoadWeb = true

        CurrentPageState.values().forEach {page ->
            loadWebView(page.baseUrl, true, page)
        }
    }

    /**
     * The list order must match CurrentPageState.index (Main, StoryOn, Hz, PenSalon, Locker), or
     * the wrong WebView is returned.
     */
    fun getCurrentWebView() :WebView {
        val webViews = arrayListOf<WebView>(
            findViewById<WebView>(R.id.mWebViewMain),
            findViewById<WebView>(R.id.mWebViewStoryOn),
            findViewById<WebView>(R.id.mWebViewHZ),
            findViewById<WebView>(R.id.mWebViewPenSalong),
            findViewById<WebView>(R.id.mWebViewLocker)

        )
        return webViews[mCurrentPage.index]
    }

    private fun getWebView(page: CurrentPageState) :WebView {
        val webViews = arrayListOf<WebView>(
            findViewById<WebView>(R.id.mWebViewMain),
            findViewById<WebView>(R.id.mWebViewStoryOn),
            findViewById<WebView>(R.id.mWebViewHZ),
            findViewById<WebView>(R.id.mWebViewPenSalong),
            findViewById<WebView>(R.id.mWebViewLocker)
        )
        return webViews[page.index]
    }


    @SuppressLint("JavascriptInterface")
    private fun initWebViews() {
        // Webview 초기화
        super.setEnableWbDebug(true)
        this.mChromeClient = Yes24ChromeClient(this@MainActivity)
        this.mWebviewClient = Yes24WebviewClient(this@MainActivity,CurrentPageState.Main)
        this.mWebviewClient_StoryOn =  Yes24WebviewClient(this@MainActivity,CurrentPageState.StoryOn)
        this.mWebviewClient_Hz =  Yes24WebviewClient(this@MainActivity,CurrentPageState.Hz)
        this.mWebviewClient_PenSalon =  Yes24WebviewClient(this@MainActivity,CurrentPageState.PenSalon)
        this.mWebviewClient_Locker =  Yes24WebviewClient(this@MainActivity,CurrentPageState.Locker)

        // Cookies, including third-party ones, are accepted in every tab so that session cookies
        // set by one page reach the others.
        CookieManager.getInstance().setAcceptCookie(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(findViewById<WebView>(R.id.mWebViewMain), true)
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(findViewById<WebView>(R.id.mWebViewStoryOn), true)
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(findViewById<WebView>(R.id.mWebViewHZ), true)
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(findViewById<WebView>(R.id.mWebViewPenSalong), true)
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(findViewById<WebView>(R.id.mWebViewLocker), true)
        }


        // Session cookies from an earlier run are cleared before any tab loads.
        CookieManager.getInstance().removeSessionCookie()

        // web contents are inspectable in debuggable builds only
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        CurrentPageState.values().forEach {page->
            val wv = getWebView(page)
            wv.settings.javaScriptEnabled = true
            wv.settings.domStorageEnabled = true
            wv.settings.setSupportZoom(true)
            wv.settings.builtInZoomControls = true
            wv.settings.javaScriptCanOpenWindowsAutomatically = true
            wv.settings.setSupportMultipleWindows(true)
            wv.settings.useWideViewPort = true
            // Appends the app's marker to the default user agent so the server can tell requests
            // came from the app.
            wv.settings.userAgentString = "${wv.settings.userAgentString}${Constants.STORY24_USER_AGENT}"
            wv.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            wv.settings.pluginState = WebSettings.PluginState.ON_DEMAND

            //mixed content 허용 처리: http images still show on https pages; http scripts are blocked
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            //툴바 제거
            wv.settings.displayZoomControls = false

            val webClient = when(page) {
                CurrentPageState.Main -> mWebviewClient
                CurrentPageState.StoryOn -> mWebviewClient_StoryOn
                CurrentPageState.Hz -> mWebviewClient_Hz
                CurrentPageState.PenSalon -> mWebviewClient_PenSalon
                CurrentPageState.Locker -> mWebviewClient_Locker
            }
            wv.webViewClient = webClient
            wv.webChromeClient = mChromeClient
            // Every tab exposes the same Base64UrlDownloader bridge under the name "Android" to
            // page JavaScript.
            wv.addJavascriptInterface(Base64UrlDownloader.JavaScriptInterface(this), "Android")
            wv.setDownloadListener(WebViewDownloadListener(this))
        }

        // Registered here and unregistered in onDestroy, so each download completion shows a toast
        // while the activity exists.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        // Only Main starts visible; the other tabs are hidden until setCurrentPage shows them.
        CurrentPageState.values().filter{ state ->
            state != CurrentPageState.Main
        }.forEach { state->
            hideWebView(state)
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
    }

    /**
     * Each tab button's tag must be a decimal string naming the tab index; toInt throws on any
     * other text.
     */
    private val botTabBarClickListener = View.OnClickListener { v ->
        val code = (v.tag as String)

        val index = code.toInt()
        moveTab(index)
    }

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val toast = Toast.makeText(this@MainActivity, getString(R.string.finish_download), Toast.LENGTH_SHORT)
            toast.show()

        }
    }

    /**
     * Rewrites the global base URLs and reloads every tab at its base URL, without the default
     * query parameters that loadWebViewsAll adds.
     */
    private fun changeServer(serverState: ServerState){
        this.serverState = serverState
        Constants.URL_BASE = serverState.baseUrl
        Constants.URL_BASE_PREFIX = serverState.baseUrlPrefix

        CurrentPageState.values().forEach {
            getWebView(it).loadUrl(it.baseUrl)
        }

    }

    /**
     * 함수명 : toastExitApp
     * 함수내용 : 종료 액티비티
     * return void
     */
    private fun toastExitApp() {

        // 2초 이내 백버튼 한번 더 누를시 종료한다.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis()
            Snackbar.make(findViewById(R.id.mRootView), R.string.msg_app_close, Snackbar.LENGTH_SHORT).show()
        } else {
            finish()
        }
    }

    // ============================================================
    // region ==== WEBVIEW - load, reload url
    fun loadWebView(url: String) {
        loadWebView(url, false)
    }

    private fun loadWebView(url: String, isNeedDefaultParam: Boolean) {
        loadWebView(url, isNeedDefaultParam, mCurrentPage)
    }

    /**
     * All URL loads go through here with the header map from cLogic.getHeader(null);
     * isNeedDefaultParam adds the missing query parameters first.
     */
    private fun loadWebView(url: String, isNeedDefaultParam: Boolean, page: CurrentPageState) {
        val loadUrl =
            if(isNeedDefaultParam){
                getBaseUrlParam(url)
            } else {
                url
            }

        Log.d("URL", "URL ::: " + loadUrl + " ")
        getWebView(page).loadUrl(loadUrl, cLogic.getHeader(null))
        println("loadUrl |||| $loadUrl")
    }

    private fun reloadWebView() {
        reloadWebView(null)
    }

    // 누락된 기본 파라미터를 URL에 붙인다
    private fun getBaseUrlParam(url: String): String {
        var baseUrl = url
        if (url.endsWith("/")) {
            baseUrl = url.substring(0, url.length - 1)
        }
        Log.d(Constants.LOGTAG, "URL ::: " + baseUrl)

        var builtUri: Uri = Uri.parse(baseUrl)
        val checkOsParam = builtUri.getQueryParameter("checkOs")
        val appVerParam = builtUri.getQueryParameter("appVer")
        val latestVerParam = builtUri.getQueryParameter("latestVer")
        val clientIdParam = builtUri.getQueryParameter("clientId")
        val adIdParam = builtUri.getQueryParameter("adId")
        val simOperatorParam = builtUri.getQueryParameter("simOperator")
        val installerPackageNameParam = builtUri.getQueryParameter("installerPackageName")

        if (appVerParam.isNullOrEmpty() || appVerParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("appVer", "1.0.6").build()
        }
        if (latestVerParam.isNullOrEmpty() || latestVerParam.isNullOrBlank()) {
            var latestVer = "1.0.6"
            // Uses the checked store version when one arrived; before a callback or after onError
            // it falls back to the fixed version.
            if (!latestVersion.isNullOrBlank() && !latestVersion.isNullOrEmpty()) {
                latestVer = latestVersion!!
            }
            builtUri = builtUri.buildUpon().appendQueryParameter("latestVer", latestVer).build()
        }
        if (checkOsParam.isNullOrEmpty() || checkOsParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("checkOs", "aos").build()
        }
        if (clientIdParam.isNullOrEmpty() || clientIdParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("clientId", packageName).build()
        }
        if (adIdParam.isNullOrEmpty() || adIdParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("adId", getAdId()).build()
        }
        if (simOperatorParam.isNullOrEmpty() || simOperatorParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("simOperator", getSimOperator()).build()
        }
        if (installerPackageNameParam.isNullOrEmpty() || installerPackageNameParam.isNullOrBlank()) {
            builtUri = builtUri.buildUpon().appendQueryParameter("installerPackageName", getInstallerPackageName()).build()
        }
        return builtUri.toString()
    }

    /**
     * URLs matching the pattern are reloaded with WebView.reload. Any other URL is loaded again
     * with headers built from the header tag and pull-refresh flag; a null URL becomes empty text.
     */
    private fun reloadWebView(header:String?, pullRefreshReload: Boolean = false){
        val curUrl: String = getCurrentWebView().url.orEmpty().toLowerCase()
        if (curUrl.matches(Regex(".*.com\\/hertz\\?on\\=my.*"))) {
            getCurrentWebView().reload()
        } else {
            getCurrentWebView().loadUrl(getCurrentWebView().url.orEmpty(), cLogic.getHeader(header, pullRefreshReload))
        }
    }

    /**
     * An empty type hides the nav button. The URL type also hides it when url is empty; the other
     * types stay visible, and the click action is chosen once here from the type.
     */
    fun setVisibleNavBtn(type: String, url: String) {
        //Nav 버튼 이미지 설정 처리
        if (type.isNotEmpty()) {
            val navType: Constants.NavType = Constants.NavType.getNavType(type)

            val imgBtnNav: ImageButton = findViewById<ImageButton>(R.id.imgBtnNav)
            imgBtnNav.visibility = View.VISIBLE

            //URL 핸들러는 URL 값에 다른 별도로 처리한다.
            if (Constants.NavType.URL == navType) {
                if (url.isNotEmpty()) {
                    imgBtnNav.visibility = View.VISIBLE
                } else {
                    imgBtnNav.visibility = View.GONE
                }
            }

            imgBtnNav.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    when (navType) {
                        Constants.NavType.HOME -> {
                            if (url.isNotEmpty()) {
                                loadWebView(url)
                            } else {
                                // A HOME button without its own URL goes to the global base URL,
                                // without default parameters.
                                loadWebView(Constants.URL_BASE)
                            }
                        }
                        Constants.NavType.REFRESH -> reloadWebView("refresh")
                        Constants.NavType.BACKWARD -> goBackWebView()
                        Constants.NavType.FORWARD -> goForwardWebView()
                        Constants.NavType.URL -> {
                            if (url.isNotEmpty()) {
                                loadWebView(url)
                            }
                        }

                        else -> {}
                    }
                }
            })

        } else {
            findViewById<ImageButton>(R.id.imgBtnNav).visibility = View.GONE
        }
    }

    private fun goBackWebView() {
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack()
        }
    }

    private fun goForwardWebView() {
        if (getCurrentWebView().canGoForward()) {
            getCurrentWebView().goForward()
        }
    }


    /**
     * Close action of the pop-up opened last; set by both popSubWebView variants and doTabScheme,
     * read in onActivityResult and then reset to null.
     */
    private var closeAction: String? = null

    /**
     * Opens the pop-up web activity with request code 1001; the nav button is shown only when
     * showNavBtn equals "y", ignoring case.
     */
    fun popSubWebView(redirectUrl: String, closeAction: String, showNavBtn: String, showTabBar:Boolean) {
        this.closeAction = closeAction
        val i = Intent(this, PopWebActivity::class.java)
        i.putExtra("redirectUrl", redirectUrl)
        i.putExtra("navBtn", (showNavBtn.toLowerCase() == "y"))
        i.putExtra("closeAction", closeAction)
        i.putExtra("showTabBar", (showTabBar))
        i.putExtra("isFromMainActivity", true)

        startActivityForResult(i, 1001)
    }
    // endregion ==== WEBVIEW - load, reload url


    // ============================================================
    // region ==== ANDROID - SECURITY & PERMISSION
    fun runFingerPrint() {
        //1.Executor 객체 얻어오기
        val executor = ContextCompat.getMainExecutor(this)

        //2.생체인증 사용할 수 있는지 여부 체크
        val biometricManager = BiometricManager.from(this)

        // Only reports availability in a toast; the prompt below is shown whatever the result.
        when(biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> Toast.makeText(this, "기기에 생체 인증 사용 가능 ", Toast.LENGTH_LONG).show()
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> Toast.makeText(this, "기기 생체 인증 오류", Toast.LENGTH_LONG).show()
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> Toast.makeText(this, "기기에 생체 인증 기능없음",Toast.LENGTH_LONG).show()
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> Toast.makeText(this,"기기에 생체 인증 정보 미등록 상태",Toast.LENGTH_LONG).show()
        }

        //정보 생성
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("finger print biomatric")
            .setDescription("devuser tistory blog")
            .setSubtitle("devuser")
            .setNegativeButtonText("Cancel")
            .build()


        //인증결과 리스너 resultListtener
        var callback = getAuthenticationCallback()

        //생체 인증 처리
        val biometricPrompt = BiometricPrompt(this@MainActivity, executor, callback)
        biometricPrompt.authenticate(promptInfo)
    }

    private fun getAuthenticationCallback(): BiometricPrompt.AuthenticationCallback {
        return object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Toast.makeText(this@MainActivity,errString,Toast.LENGTH_SHORT).show()
                super.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                Toast.makeText(this@MainActivity, "Succ :: $result", Toast.LENGTH_SHORT).show()
                super.onAuthenticationSucceeded(result)

                if(result.cryptoObject != null) {
                    val cryptoObject = result.cryptoObject
                    val signature = cryptoObject!!.signature
                }
            }

            override fun onAuthenticationFailed() {
                Toast.makeText(this@MainActivity, "Fail", Toast.LENGTH_SHORT).show()
                super.onAuthenticationFailed()
            }
        }
    }

    /**
     * Turns a "name=value; name=value" cookie header into Properties by replacing each ";" with a
     * newline. For example, "a=1; ServiceCookies=x" gives keys a and ServiceCookies, because
     * Properties.load skips leading spaces. The result is also shared through
     * CommonLogic.cookiesProperties.
     */
    public fun setCookie(cookieStrParam: String) {
        try {
            val cookieStr = cookieStrParam.replace(";", "\n")

            // 쿠키 Map 객체 초기화
            cookies.clear()
            cookies.load(ByteArrayInputStream(cookieStr.toByteArray()))

            // 콜러웹뷰 스태틱 변수에 쿠키 설정
            CommonLogic.cookiesProperties = cookies

            if (cookies.containsKey("ServiceCookies")) {
                // Login and logout each run only when the stored flag differs, so repeated cookie
                // updates do not reload all tabs every time.
                if (CommonLogic.loginFlag != true) {
                    cLogic.login(cookies)
                    setLoginUI()
                }

                //push 정보 업데이트 처리(기존 값과 달라졌을 때만)
                val eventModeFlag: String? = cookies.getProperty("eventModeYn")
                // Compared with the last value seen; on the first call a missing eventModeYn is
                // null, equal to the initial lastEventModeFlag, so nothing is sent.
                if (lastEventModeFlag != eventModeFlag) {
                    setPushInfo(eventModeFlag)
                    lastEventModeFlag = eventModeFlag
                }
            } else {
                if (CommonLogic.loginFlag != false) {
                    cLogic.logout()
                    setLogoutUI()
                }
            }
        } catch (e: Exception) {
            // Any parse or login failure is only logged, leaving the previous login state as it
            // was.
            Log.e(Constants.LOGTAG, "setCookie error : " + e.message)
        }
    }
    // endregion ==== ANDROID - SECURITY & PERMISSION



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionManager.getInstance(mContext).onRequestPermissionsResult(requestCode, permissions, grantResults)
    }




    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onStart's subscribe and the receiver registered in initWebViews.
        KBus.unsubscribe(this)
        PushManager.getInstance().deInit()
        unregisterReceiver (this.onDownloadComplete)
    }

    override fun onDialogPermissionReqResult(gubun: Int) {
        // Recording "Y" makes checkPermission skip the request dialog on later launches and go
        // straight to the permission checks.
        cLogic.setPreference(Constants.PREF_KEY_PERMISSION_REQ_SHOW, "Y")
        PermissionManager.getInstance(mContext).checkPermission(Constants.CHECK_PERMISSION_ALL, false)
    }

    override fun onExitPopupLinkListener(gubun: Int, data: String?) {
        data?.let { loadWebView(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // closeAction 이 필요한경우만 호출한다
        if (closeAction != null) closeAction(closeAction)


        // WEBVIEW PARENT ACTION 함수 호출 처리
        if (resultCode == Activity.RESULT_OK || requestCode == Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT) {

            // 1001 comes from popSubWebView. Its result restores the nav and tab bars, then runs
            // the returned close action against the redirect URL.
            if (requestCode == 1001) {
                if (data != null) {
                    val resultData = data.extras
                    if (resultData != null) {
                        if (closeAction != null) closeAction(resultData.getString("closeAction"))
                        val navBtn = resultData.getBoolean("navBtn", false)
                        val showTabBar = resultData.getBoolean("showTabBar", true)
                        topNavBarOnOff(navBtn)
                        tabBarOnOff(showTabBar)
                        navTypeAction(resultData.getString("closeAction"), resultData.getString("redirectUrl"))
                    }
                }
            }
            else if (requestCode == Constants.CERTIFICATION_RESULT_CODE) {
                if (data != null) {
                    val resultData = data.extras
                    if (resultData != null) {
                        val script: String? = resultData.getString("script")
                        if(script != null) {
                            evaluateJavascript(script)
                        }
                    }
                }
            }
            //>>안드로이드5.0이상 카메라로 파일 촬영후 파일 선택시 html코드에 <imput type ="file" capture /> 받도록 해야하는 부분 처리
            else if (requestCode == Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mChromeClient.mFilePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, data)
                        return
                    }
                    var results: Array<Uri>? = null
                    if (resultCode == Activity.RESULT_OK) {
                        // With no result data the camera was used, so the path the chrome client
                        // saved for the capture becomes the single result.
                        if (data == null) {
                            //If there is not data, then we may have taken a photo
                            if (mChromeClient.mCameraFilePath != null) {
                                val path = mChromeClient.mCameraFilePath
                                if(path != null) {
                                    results = arrayOf(Uri.parse(path))
                                }
                            }
                        } else {
                            val dataString = data.dataString
                            if (dataString != null) {
                                results = arrayOf(Uri.parse(dataString))
                            }
                        }
                    }
                    // The callback is answered exactly once and then cleared; null results tell
                    // the page the selection was cancelled.
                    mChromeClient.mFilePathCallback?.onReceiveValue(results)

                    mChromeClient.mFilePathCallback = null
                }
            } else if (requestCode == Constants.RQC_FILECHOOSER_RESULTCODE) {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    mChromeClient.mUploadMessage.onReceiveValue(data.data)
                    getCurrentWebView().requestFocus()
                } else {
                    if (data == null && resultCode == Activity.RESULT_OK) {
                        val file = File(mChromeClient.mCameraFilePath!!)

                        var imageUri: Uri? = null
                        if (file.exists()) {
                            imageUri = Uri.fromFile(file)
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri)
                            sendBroadcast(intent)
                        }
                        mChromeClient.mUploadMessage.onReceiveValue(imageUri)
                    } else {
                        mChromeClient.mUploadMessage.onReceiveValue(null)
                    }
                    getCurrentWebView().requestFocus()
                }
            }
        }
        closeAction = null
    }

    // ============================================================
    // region ==== COCCHING IMAGE - INIT, DONE, TOUCH, NEXT
    private var onCoachingProcess = mutableListOf<String>()

    /**
     * Shows the coaching overlay unless this type is marked done. The ImageView tag holds the
     * current image index and its contentDescription holds the type name, which touchCoachImage
     * converts back.
     */
    private fun initCoachingImage(type: Constants.CoachType, imgArr:Array<String>) {
        val isDoneCoach = cLogic.isDoneCoach(type)
        findViewById<RelativeLayout>(R.id.ll_coach).visibility = if (isDoneCoach) View.GONE else View.VISIBLE
        if (isDoneCoach) return

        onCoachingProcess = mutableListOf<String>()
        imgArr.forEach {
            onCoachingProcess.add(it)
        }

        findViewById<ImageView>(R.id.iv_coach).tag = 0
        findViewById<ImageView>(R.id.iv_coach).contentDescription = type.name //not null

        //set first image
        findViewById<ImageView>(R.id.iv_coach).setImageResource(
            resources.getIdentifier(
                onCoachingProcess[0], "drawable",
                mContext.packageName
            )
        )

        findViewById<ImageView>(R.id.iv_coach).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                touchCoachImage()
            }
        })
    }

    /**
     * Only HZ24 is persisted as done; other types only clear the list and will show again.
     */
    private fun setDoneCoachImage(type: Constants.CoachType) {
        onCoachingProcess = mutableListOf<String>()

        when (type) {
            Constants.CoachType.HZ24 -> cLogic.setPreference("story24_done_coach_24hz", true)
            else -> {}
        }

    }

    /**
     * Advances the index on each tap. With three images, taps move the index 0→1→2, and the tap at
     * 2 gives 3 ≥ 3, which hides the overlay and marks the type done.
     */
    private fun touchCoachImage() {
        findViewById<ImageView>(R.id.iv_coach).tag = (findViewById<ImageView>(R.id.iv_coach).tag as Int) + 1
        findViewById<RelativeLayout>(R.id.ll_coach).visibility =
            if ((findViewById<ImageView>(R.id.iv_coach).tag as Int) >= onCoachingProcess.size) View.GONE else View.VISIBLE

        if (findViewById<RelativeLayout>(R.id.ll_coach).visibility != View.VISIBLE) {
            setDoneCoachImage(
                Constants.CoachType.convertCoachType(
                    findViewById<ImageView>(
                        R.id.iv_coach
                    ).contentDescription as String
                )
            )
        } else {
            coachingImageNext(
                Constants.CoachType.convertCoachType(
                    findViewById<ImageView>(
                        R.id.iv_coach
                    ).contentDescription as String
                ),
                findViewById<ImageView>(R.id.iv_coach).tag as Int,
                onCoachingProcess[findViewById<ImageView>(R.id.iv_coach).tag as Int]
            )
        }
    }

    /**
     * Images are looked up by drawable name at run time; a name with no matching drawable resolves
     * to id 0.
     */
    private fun coachingImageNext(type: Constants.CoachType, idx: Int, img: String) {
        // 이미지 순서 변경 처리
        findViewById<ImageView>(R.id.iv_coach).tag = idx
        findViewById<ImageView>(R.id.iv_coach).contentDescription = type.name
        findViewById<ImageView>(R.id.iv_coach).setImageResource(
            resources.getIdentifier(
                img,
                "drawable",
                mContext.packageName
            )
        )
    }
    // endregion ==== COCCHING IMAGE - INIT, DONE, TOUCH, NEXT


    private fun setCurrentPage(page:CurrentPageState, needLoad: Boolean = true) {
        // Switching to Hz shows its coaching images unless they were already marked done.
        if(page == CurrentPageState.Hz) {
            initCoachingImage(Constants.CoachType.HZ24, Constants.CoachTypeImgArr.hz)
        }

        hideWebView(mCurrentPage)
        if(needLoad) {
            loadWebView(mCurrentPage.baseUrl, false, mCurrentPage)
        }
        getWebView(mCurrentPage).clearHistory()
        mCurrentPage = page
        showWebView(page)
    }

    fun getCurrentPage(): CurrentPageState {
        return mCurrentPage
    }

    /**
     * Same index order as getCurrentWebView; each tab's WebView sits inside its own swipe layout,
     * which show and hide toggle together.
     */
    fun getRefreshLayout(page: CurrentPageState): CustomSwipeToRefresh {
        val refreshLayouts = arrayListOf<CustomSwipeToRefresh>(
            findViewById<CustomSwipeToRefresh>(R.id.swipe_layout),
            findViewById<CustomSwipeToRefresh>(R.id.swipe_layout_story_on),
            findViewById<CustomSwipeToRefresh>(R.id.swipe_layout_hz),
            findViewById<CustomSwipeToRefresh>(R.id.swipe_layout_pensalon),
            findViewById<CustomSwipeToRefresh>(R.id.swipe_layout_locker)
        )
        return refreshLayouts[page.index]
    }

    fun hideWebView(page: CurrentPageState){
        getRefreshLayout(page).visibility = View.GONE
        getWebView(page).visibility = View.GONE
    }
    fun showWebView(page: CurrentPageState){
        getRefreshLayout(page).visibility = View.VISIBLE
        getWebView(page).visibility = View.VISIBLE
    }


    // region ==== ANDROID - POPUP, BUTTON, LINK SETTINGS
    override fun popSubWebView(data: PopSubWebViewData) {
        closeAction = data.closeAction

        val i = Intent(this, PopWebActivity::class.java)
        i.putExtra("redirectUrl", data.redirectUrl)
        // showNavBtn must be non-null here, since it is unwrapped with !!.
        i.putExtra("navBtn", (data.showNavBtn!!.toLowerCase() == "y"))
        i.putExtra("closeAction", data.closeAction)
        i.putExtra("isFromMainActivity", true)
        i.putExtra("showTabBar", (data.isTabBar))

        startActivityForResult(i, 1001)
    }


    override fun showTopNavBar(data: PopNavBtnInfo) {
        this.topNavReturnURL = data.returnUrl
        this.topNavRedirectURL = data.redirectUrl
        showTopNavBarAndLoadUrl(true, data.redirectUrl, data.returnUrl)
    }

    override fun sharePage(json: String) {
        SNSShareCommon(this).reqShareInfo(json)
    }

    override fun setPushInfo(data: String?) {
        val push = PushManager.getInstance()
        push.setAdPushEnable(data == "Y")
    }

    override fun closeAction(info: CloseActionInfo) {
        topNavBarOnOff(info.showNavBtn)
        tabBarOnOff(info.showTabBar)
        navTypeAction(info.afterAction, info.redirectUrl)
    }

    override fun closeAllAction(info: CloseActionInfo) {
        topNavRedirectURL = info.redirectUrl
        topNavReturnURL = info.returnUrl

        topNavBarOnOff(info.showNavBtn)
        tabBarOnOff(info.showTabBar)

        navTypeAction(info.afterAction, info.redirectUrl, info.returnUrl, info.showNavBtn, info.showTabBar)
    }

    override fun chkScmCanGoBack(isTabBar: Boolean) {
        if (getCurrentWebView().canGoBack()) {
            tabBarOnOff(isTabBar)
            getCurrentWebView().goBack()
        }
    }

    override fun parentAction(action: String) {
        KBus.post(MainActionEvent(action))
    }

    override fun tabBarOnOff(show:Boolean) {
        if (show == false) {
            findViewById<View>(R.id.li_tab_bar).visibility = View.GONE
        } else {
            findViewById<View>(R.id.li_tab_bar).visibility = View.VISIBLE
        }
    }

    override fun moveTab(index: Int) {
        val page = CurrentPageState.getCurrentPage(index)
        page?.let {
            setCurrentPage(it)
        }
    }

    override fun doTabScheme(info: TabSchemeInfo) {
        // An empty but non-null close action makes onActivityResult take its closeAction branches;
        // the CERTIFICATION_RESULT_CODE request code sends the result to the script branch.
        closeAction = ""

        val i = Intent(this, PopWebActivity::class.java)
        i.putExtra("redirectUrl", info.redirectUrl)
        i.putExtra("navBtn", true)
        i.putExtra("showTabBar", false)
        i.putExtra("isFromMainActivity", true)

        startActivityForResult(i, Constants.CERTIFICATION_RESULT_CODE)
    }

    /**
     * The script's result is ignored.
     */
    override fun evaluateJavascript(script: String) {
        getCurrentWebView().evaluateJavascript(script) { }
    }
    // endregion ==== ANDROID - POPUP, BUTTON, LINK SETTINGS


    // region ==== ANDROID - LOGIN, LOGOUT UI
    private fun setLoginUI(){
        //WEBPAGE LOAD PROCESS (START)
        println("Start login UI process ")

        // The first tab switch skips reloading the tab being left, since loadWebViewsAll reloads
        // every tab right after.
        if (firstInit) setCurrentPage(CurrentPageState.Main, false)

        //WEB PAGE LOAD
        loadWebViewsAll()

        //INLOGIN VARIABLE LOAD UI
        topNavBarOnOff(false)
        tabBarOnOff(true)
    }

    private fun setLogoutUI(){
        //WEBPAGE LOAD PROCESS (START)
        setCurrentPage(CurrentPageState.Main, false)

        //WEBVIEW LOAD
        loadWebViewsAll()

        //LOGIN VARIABLE LOAD
        topNavBarOnOff(false)
        tabBarOnOff(true)
    }
    // endregion ==== ANDROID - LOGIN, LOGOUT UI

    private class PagerRecyclerAdapter(private val rootView: View, private val cLogic:CommonLogic, val callBackBoard:() -> Unit) : RecyclerView.Adapter<PagerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_onboard_item, parent, false)
            return PagerViewHolder(view,rootView)
        }

        override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
            holder.bind(position,cLogic,callBackBoard)
        }

        override fun getItemCount(): Int {
            // Must match the six positions handled in PagerViewHolder.bind.
            return 6 // 6개의 온보드 화면
        }
    }

    @SuppressLint("SetTextI18n")
    private class PagerViewHolder(itemView: View, rootPager: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView
        private val rootView: View

        init {
            imageView = itemView.findViewById(R.id.iv_onBoard)
            rootView = rootPager
        }

        /**
         * Pages 0–4 only set their image. Tapping page 5 hides the pager, stores the
         * onboarding-done preference and runs the callback, which starts the permission check.
         */
        fun bind(position: Int,cLogic:CommonLogic, callBackBoard:() -> Unit) {
            if(position == 0) {
                imageView.setImageResource(R.drawable.common_onboard_1)
            } else if(position == 1) {
                imageView.setImageResource(R.drawable.common_onboard_2)
            } else if(position == 2) {
                imageView.setImageResource(R.drawable.common_onboard_3)
            } else if(position == 3) {
                imageView.setImageResource(R.drawable.common_onboard_4)
            } else if(position == 4) {
                imageView.setImageResource(R.drawable.common_onboard_5)
            } else if(position == 5){
                imageView.setImageResource(R.drawable.common_onboard_6)
                imageView.setOnClickListener(View.OnClickListener {
                    rootView.visibility = View.GONE
                    cLogic.setPreference(cLogic.KEY_PREF_ONBOARD, cLogic.VALUE_PREF_ONBOARD)
                    callBackBoard()
                })
            }
        }
    }

    /**
     * Play Store builds send an empty SIM operator; other builds report the operator only when the
     * SIM is ready and a fixed marker otherwise.
     */
    private fun getSimOperator() :String {
        val builtForPlaystore = Story24Application.builtForPlayStore()
        if (builtForPlaystore) {
            return "";
        } else {
            val telephonyManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE)as TelephonyManager;
            return if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                telephonyManager.simOperator
            } else {
                "UNKNOWN_SIM_OPERATOR"
            }
        }
     }
    /**
     * Play Store builds send empty text; other builds report the installing store's package name,
     * or a fixed marker when none is recorded.
     */
    private fun getInstallerPackageName() : String {
        val builtForPlaystore = Story24Application.builtForPlayStore()
        if (builtForPlaystore) {
            return "";
        } else {
            val packageName = applicationContext.packageManager.getInstallerPackageName(applicationContext.packageName)
            if (!packageName.isNullOrEmpty()) {
                return packageName
            } else {
                return "UNKNOWN_INSTALLER"
            }
        }
    }

    /**
     * Play Store builds send empty text; other builds always send a fixed marker.
     */
    private fun getAdId(): String {
        val builtForPlaystore = Story24Application.builtForPlayStore()
        if (builtForPlaystore) {
            return "";
        } else {
            return "UNKNOWN_ADID"
        }
    }
    val PERMISSIONS = arrayOf<String>(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)

}
