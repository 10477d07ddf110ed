package com.quavolio.story24.webView

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.quavolio.story24.activity.CurrentPageState
import com.quavolio.story24.activity.PopWebActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.SchemeActionListener
import com.quavolio.story24.utils.isOnline
import com.quavolio.story24.utils.showNetworkNotAvailableFullScreen

/**
 * WebViewClient of the popup screen and, with isChildWindow, of its window.open children: the counterpart of
 * Yes24WebviewClient for PopWebActivity.
 */
class Yes24WebviewClientPop(internal var activity: Activity, val isChildWindow: Boolean = false) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUri(Uri.parse(url))
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleUri(request?.url)
    }

    /**
     * true when the app handled the URL (a story24 scheme, an intent: URI), false to let it load.
     */
    private fun handleUri(uri: Uri?): Boolean {
        val urlStr = uri?.toString() ?: return false
        Log.i(Constants.LOGTAG, "pop shouldOverrideUrl url : $urlStr")
        if (Yes24WebViewUtil.parseScheme(urlStr, activity as SchemeActionListener)) {
            return true
        }
        if (urlStr.startsWith("intent:")) {
            return Yes24WebviewClient(activity, CurrentPageState.Main).checkIntent(urlStr)
        }
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        Log.i(Constants.LOGTAG, "pop onpagefinished url : $url")
        Yes24WebViewUtil.syncCookie()
        val cookieStr = CookieManager.getInstance().getCookie(url)
        if (activity is PopWebActivity) {
            if (cookieStr != null && Yes24WebViewUtil.isValidLoginPage(url))
                (activity as PopWebActivity).setCookie(cookieStr)
            // every finished page ends the pull to refresh, with or without cookies
            (activity as PopWebActivity).onSwipeRefreshFnish()
        }
        if (!isOnline(activity)) {
            showNetworkNotAvailableFullScreen(activity, url)
        }
    }
}
