/*
 * Manages a page's WebView inside MainActivity. Tapped links go through scheme parsing and intent
 * launching, and the URL decides whether the top bar and pull to refresh are shown. Each finished
 * page syncs cookies, may trigger the one-time pid load, and checks connectivity. Both
 * shouldOverrideUrlLoading overloads end in handleUri. handleUri asks Yes24WebViewUtil.parseScheme
 * first and falls back to checkIntent only for intent: URLs. Several callbacks cast activity to
 * MainActivity without a check, so the client expects that host, and page picks which refresh
 * layout is switched.
 */
package com.quavolio.story24.webView

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.ContextThemeWrapper
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.quavolio.story24.R
import com.quavolio.story24.activity.CurrentPageState
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.Logger
import com.quavolio.story24.utils.SchemeActionListener
import com.quavolio.story24.utils.isOnline
import com.quavolio.story24.utils.showNetworkNotAvailableFullScreen

import java.net.URISyntaxException
import java.util.Hashtable

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * activity hosts the dialogs, toasts and launches; page is passed to getRefreshLayout to reach
 * this page's refresh layout.
 */
class Yes24WebviewClient ( internal var activity: Activity, val page: CurrentPageState): WebViewClient() {

    internal lateinit var alertIsp: AlertDialog
    /**
     * While true, every finished page asks MainActivity to remove the pid WebView.
     */
    var isPidWebView:Boolean = false
    /**
     * Key into both tables of getCardInstallAlertDialog; it must be one of the six keys there for
     * the message and the store link to resolve.
     */
    internal var DIALOG_CARDNM = ""

    internal var cLogic: CommonLogic = CommonLogic.getInstance()

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

        // Adds nothing to the default, so resource loads are never replaced here.
        return super.shouldInterceptRequest(view, request)
    }


    /**
     * Fetches the URL synchronously with a fresh OkHttp client and wraps the body stream; any
     * exception gives null, which a WebView treats as "load normally".
     */
    private fun getNewResponse(url: String?): WebResourceResponse? {

        return try {
            val httpClient = OkHttpClient()

            val request = Request.Builder()
                    .url(url?.trim { it <= ' ' })
                    .addHeader("Authorization", "YOU_AUTH_KEY")
                    .addHeader("api-key", "YOUR_API_KEY")
                    .build()

            val response = httpClient.newCall(request).execute()

            // The MIME type is left null and the encoding comes from the content-encoding header,
            // with "utf-8" when the header is absent.
            WebResourceResponse(null,
                    response.header("content-encoding", "utf-8"),
                    response.body()?.byteStream()
            )
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Both tables are rebuilt on every call, and DIALOG_CARDNM is read only when the dialog is
     * built or its button is pressed.
     */
    fun getCardInstallAlertDialog(): AlertDialog {

        //카드명
        val cardNm = Hashtable<String, String>()
        cardNm.put("HYUNDAE", "현대 앱카드")
        cardNm.put("SAMSUNG", "삼성 앱카드")
        cardNm.put("LOTTE", "롯데 앱카드")
        cardNm.put("SHINHAN", "신한 앱카드")
        cardNm.put("KB", "국민 앱카드")
        cardNm.put("HANASK", "하나SK 통합안심클릭")

        //카드 설치 url
        val cardInstallUrl = Hashtable<String, String>()
        cardInstallUrl.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard")
        cardInstallUrl.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket")
        cardInstallUrl.put("LOTTE", "market://details?id=com.lotte.lottesmartpay")
        cardInstallUrl.put("SHINHAN", "market://details?id=com.shcard.smartpay")
        cardInstallUrl.put("KB", "market://details?id=com.kbcard.cxh.appcard")
        cardInstallUrl.put("HANASK", "market://details?id=com.ilk.visa3d")

        return AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AlertDialogStyle))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(cardNm[DIALOG_CARDNM] + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton(
                        "설치"
                ) { dialog, which ->
                    val uri = Uri.parse(cardInstallUrl[DIALOG_CARDNM])
                    // A market: URI opens the app store's page for the card app.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    Log.d(Constants.LOGTAG, "Call : $uri")

                    // With no app able to take the market URI, the toast replaces a crash.
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(activity, cardNm[DIALOG_CARDNM] + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton(
                        "\ufffd\ufffd\ufffd"
                ) { dialog, which ->
                    Toast.makeText(activity, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT)
                            .show()
                }
                .create()
    }

    /**
     * Older platforms call this String overload; it gives the same result as the request overload
     * because both return handleUri.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        val uri: Uri? = Uri.parse(url)

        Logger.print("qq", "webView_CallBack shouldOverrideUrlLoading view-1 : "+ view!!.settings.userAgentString )
        Logger.print("qq", "webView_CallBack shouldOverrideUrlLoading view-2 : "+ uri )
        return handleUri(uri)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        val uri: Uri? = request?.url

        Logger.print("qq", "webView_CallBack shouldOverrideUrlLoading view1 : "+ view!!.settings.userAgentString )
        Logger.print("qq", "webView_CallBack shouldOverrideUrlLoading view2 : "+ request?.url )
        return handleUri(uri)
    }

    /**
     * Returns true when the URL was consumed by a scheme action or intent launch, false to let the
     * WebView load it.
     */
    private fun handleUri(uri: Uri?): Boolean {
        Log.i("MainActivity", "onpage shouldOverrideUrl url : " + uri)
        // A null URI is not intercepted.
        val urlStr = uri?.toString() ?: return false

        try {
            // In any other host activity nothing is intercepted and refresh is left as is.
            if (activity is MainActivity) {
                (activity as MainActivity).getRefreshLayout(page).isEnabled = !removeSWipeRefresh(urlStr)


                //스키마 체크
                val isParseCompleted = Yes24WebViewUtil.parseScheme(urlStr, activity as SchemeActionListener)
                // parseScheme reports the activity, as SchemeActionListener, having handled the
                // URL; the load is then cancelled.
                if (isParseCompleted)
                    return true


                // Only URLs that are not http(s) or javascript: reach here, and of those only
                // intent: ones are handled; other schemes fall through to false.
                if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://") && !urlStr.startsWith("http://") && !urlStr.startsWith("https://") && !urlStr.startsWith("javascript:")) {
                    if (urlStr.startsWith("intent:")) {
                        return checkIntent(urlStr)
                    }
                }

            }

        } catch (e: Exception) {
            // checkIntent answers its own launch failures; any other failure leaves the URL to the
            // WebView.
            return false
        }

        return false
    }

    /**
     * Returns true on every path, so the WebView never loads an intent: URL itself.
     */
    internal fun checkIntent(url: String?): Boolean {
        if (url != null) {
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.setComponent(null)
                intent.setSelector(null)
                // Only the package name from the parsed intent is used below.
                val packageName = intent.getPackage()

                // An installed app is started from its launcher intent, with action MAIN and the
                // whole intent: URL as data, in a new task.
                if (packageName != null && cLogic.isAppInstalled(packageName, activity)) {
                    val i = activity.packageManager.getLaunchIntentForPackage(packageName)

                    // When the app has no launcher entry nothing starts, yet the URL still counts
                    // as handled.
                    if (i != null) {
                        i.setAction(Intent.ACTION_MAIN)
                        i.setData(Uri.parse(url))
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(i)
                    }

                    return true
                } else {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.setData(Uri.parse("market://details?id=" + packageName)) //packageName은 앱을 구분짓는 고유한 이름임
                    activity.startActivity(i)
                }

                return true
            } catch (e: URISyntaxException) {
                // A malformed intent: URL is only logged; true keeps the WebView from loading it.
                Log.e("MainActivity", "INTENT:// 예외 처리  오류 : " + e)
                return true
            } catch (e: ActivityNotFoundException) {
                // Nothing opens it (no store app either): logged and swallowed as well.
                Log.e("MainActivity", "INTENT:// 실행 오류 : " + e)
                return true
            }

        }else{
            return true
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String,
                                 failingUrl: String) {
        // Older platforms call this overload; the description is shown before the default handling
        // runs.
        Toast.makeText(activity, "오류 : $description", Toast.LENGTH_SHORT).show()
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedSslError(
            view: WebView, handler: SslErrorHandler,
            error: SslError
    ) {
        Toast.makeText(activity, "webView_CallBack 인증서 오류 : $error", Toast.LENGTH_SHORT).show()
        // The toast is all this adds; the super call keeps the default handling of the SSL error.
        super.onReceivedSslError(view, handler, error)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Log.i(Constants.LOGTAG, "webView_CallBack onpagestarted url : $url")

        (activity as MainActivity).topNavBarOnOff(!removeTopBar(url))

        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(
            view: WebView,
            url: String
    ) {
        Log.i(Constants.LOGTAG, "webView_CallBack onpagefinished url : $url")

        // pid 처리
        if(isPidWebView){
            (activity as MainActivity).removePidWebView()
        }

       // didLoadPid makes loadPid run until MainActivity marks the pid as loaded, and only when
       // checkFinishFirstLoad accepts this view.
       if(!(activity as MainActivity).didLoadPid) {
           if ((activity as MainActivity).checkFinishFirstLoad(view)) {
               (activity as MainActivity).loadPid()
           }
       }

        //쿠키 동기화
        Yes24WebViewUtil.syncCookie()

        //쿠키값 받아오기.
        val cookieStr = CookieManager.getInstance().getCookie(url)
        Log.i(Constants.LOGTAG, "cookieStr : $cookieStr")

        //쿠키값 세팅.
        if (cookieStr != null) {
            if (activity is MainActivity) {
                // Cookies reach MainActivity only for URLs that isValidLoginPage accepts.
                if(Yes24WebViewUtil.isValidLoginPage(url))
                    (activity as MainActivity).setCookie(cookieStr)
            }
        }
        // every finished page ends the pull to refresh, with or without cookies
        (activity as MainActivity).onSwipeRefreshFnish()


        // Checked after each load, so an offline device gets the full-screen notice for the URL
        // that just finished.
        if(!isOnline(activity)){
            showNetworkNotAvailableFullScreen(activity, url)
        }

    }

    override fun doUpdateVisitedHistory(
        view: WebView?,
        url: String?,
        isReload: Boolean
    ) {
        // Runs on every history change, including in-page navigation that never reaches
        // shouldOverrideUrlLoading, so refresh is recomputed here too.
        Log.i(Constants.LOGTAG, "webView_CallBack doUpdateVisitedHistory url : $url")
        super.doUpdateVisitedHistory(view, url, isReload)
        // A null URL leaves the refresh state unchanged.
        url ?: return

        (activity as MainActivity).getRefreshLayout(page).isEnabled = true
        (activity as MainActivity).getRefreshLayout(page).isEnabled = !removeSWipeRefresh(url)
    }
}

/**
 * True when the URL's host, ignoring case, occurs inside URL_BASE; a URL without a host, such as
 * javascript:, gives false and keeps the bar.
 */
fun removeTopBar(url: String): Boolean {
    val uri = Uri.parse(url)

    val host = uri.host ?: return false

    return Constants.URL_BASE.toLowerCase().contains(host.toLowerCase())
}

fun removeSWipeRefresh(url: String): Boolean {

    val rejectSwipeUrl = arrayOf(".*\\/hertz.+sipguide",".*\\/hertz.+hzmyfilter",".*\\/pensalon\\/all.+modify",".*\\/pensalon\\/all.+category",".*\\/pensalon\\/all.+enroll.*",".*\\/pensalon\\/writer.+editseries",".*\\/pensalon\\/writer.+profileeditor",".*\\/channel.*",".*\\/locker.+/edit",".*\\/story\\/category.+filter")

    var isMatch = false
    for(rejectUrl:String in rejectSwipeUrl) {
        isMatch = Regex(rejectUrl).matches(url.toLowerCase())
        // The first matching pattern ends the loop; if none matches, the result stays false.
        if(isMatch) break
    }

    return isMatch
}
