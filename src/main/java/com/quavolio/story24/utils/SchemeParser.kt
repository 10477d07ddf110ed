package com.quavolio.story24.utils

import android.util.Log
import com.quavolio.story24.const_.Constants

/**
 * 정책(스킴)
 * - 반드시 수신앱정보를 나타내는 문구(수신앱코드)로 시작한다.
 * - 그 이후로 명령 키워드를 나타낸다.
 * - 마지막은 물음표로 시작하여 파라미터 값들이 따라오는 방식이다.
 */
class SchemeParser {

    /**
     * This match is case-sensitive, while the sub-command checks used by parseYes24Scheme ignore
     * case.
     */
    fun isYes24Scheme(url: String): Boolean {
        return url.startsWith("YES24:")
    }

    // 클라이언트 스킴 (WebView로부터)
    fun isStory24Scheme(url: String): Boolean {
        return url.startsWith("STORY24://")
    }



    /**
     * Always returns true. Tab and call-parent-script-close commands are dispatched, and any other
     * YES24 URL is accepted without action.
     */
    fun parseYes24Scheme(url: String, listener: SchemeActionListener?): Boolean {
        if (isTabScheme(url)) {
            return parseTabScheme(url, listener)
        }
        else if (isCallParentScriptCloseScheme(url)) {
            return parseCallParentScriptCloseScheme(url, listener)
        }
        return true
    }

    private fun isTabScheme(url: String): Boolean {
        val myUrl = url.toUpperCase()
        return myUrl.startsWith("YES24:TAB?")
    }

    /**
     * The listener receives the "url" parameter together with the full original URL. Without a url
     * parameter or a listener, nothing is dispatched.
     */
    private fun parseTabScheme(url: String, listener: SchemeActionListener?): Boolean {
        val data = parseSchema(url)

        val redirectUrl = data["url"]
        var subData : PopSubWebViewData? = null;
        if (redirectUrl != null) {
            subData = PopSubWebViewData(redirectUrl, "", "y", false);

            if (subData != null && listener != null) {
                val tabSchemeInfo = TabSchemeInfo(redirectUrl, url)
                listener?.doTabScheme(tabSchemeInfo)
            }
        }

        return true
    }


    private fun isCallParentScriptCloseScheme(url: String): Boolean {
        val myUrl = url.toUpperCase()
        return myUrl.startsWith("YES24:CALL_PARENT_SCRIPT_CLOSE")
    }


    /**
     * Splits on the case-sensitive text "FN=" and URL-decodes the part after the first occurrence.
     * Example: "YES24:CALL_PARENT_SCRIPT_CLOSE?FN=goBack%28%29" yields the script "goBack()". A
     * URL without FN= is accepted but does nothing, and text after a second FN= is dropped.
     */
    private fun parseCallParentScriptCloseScheme(url: String, listener: SchemeActionListener?): Boolean {
        val jsScript = url.split("FN=")

        if (jsScript.size < 2) {
            return true
        }

        println("parseCallParentScriptCloseScheme :: javaScript : " + jsScript[1])
        val js = java.net.URLDecoder.decode(jsScript[1], "UTF-8")

        listener?.evaluateJavascript(js)
        return true
    }


    /**
     * Prefix tests run on the upper-cased copy, but each handler receives the original URL so that
     * parameter values keep their case. The canGoBack and moveTab handlers return nothing, so
     * those branches fall through to the final true, as does any unrecognised STORY24 URL.
     */
    fun parseStory24Scheme(url: String, listener: SchemeActionListener?): Boolean {

        println("Scheme : " + url)

        val myUrl = url.toUpperCase();

        if (isPopSubWebViewScheme(myUrl)) {
            return parsePopSubWebViewScheme(url, listener)
        } else if (isPopNavBtnScheme(myUrl)) {
            return parsePopNavBtnScheme(url, listener)
        }

        //===== STORY24 ApplicationInterface
        else if (isSharePageScheme(myUrl)) {
            return parseSharePageScheme(url, listener)
        }
        else if (isPushInfoScheme(myUrl)) {
            return parsePushInfoScheme(url, listener)
        }

        else if (isParentWebViewScheme(myUrl)) {
            return parseParentWebViewScheme(url, listener)
        } else if (isCloseScheme(myUrl)) {
            return parseCloseScheme(url, listener)
        } else if (isCloseAllScheme(myUrl)) {
            return parseCloseAllScheme(url, listener)
        }

        else if (isCanGoBackScheme(myUrl)) {
            parseCanGoBackScheme(url, listener)
        }
        else if (isChangeTabBarState(myUrl)) {
            return parseChangeTabBarState(url, listener)
        }
        else if (isMoveTabScheme(myUrl)) {
            parseMoveTabScheme(url, listener)
        }


        return true
    }


    // 팝업 서브 웹뷰를 띄우는 스킴
    private fun isPopSubWebViewScheme(url: String): Boolean {
        return url.startsWith("STORY24://POPSUBWEBVIEW?")
    }

    /**
     * Returns false unless redirectUrl, closeAction and navBtn are all present and a listener
     * exists. Only redirectUrl has its commas turned into ampersands: "list.html?page=1,size=20"
     * becomes "list.html?page=1&size=20".
     */
    private fun parsePopSubWebViewScheme(url: String, listener: SchemeActionListener?): Boolean {
        var targetUrl = url.replace("story24://popSubWebView?", Constants.URL_SCHEME_PARSE)
        val data = parseSchema(targetUrl)

        // 스킴 파라미터 값 안에서는 "&" 대신 "," 를 구분자로 쓴다.
        val redirectUrl = data["redirectUrl"]
        val closeAction = data["closeAction"]
        val navBtn = data["navBtn"]
        val strTabBar = data["isTabBar"]

        // Defaults to true. When isTabBar is given, only "y" in any case yields true, so "N" or
        // "0" give false.
        var isTabBar = true;

        if (strTabBar != null) {
            isTabBar = if( strTabBar.toLowerCase() == "y") true else false;
        }

        if (redirectUrl != null && closeAction != null && navBtn != null && listener != null) {
            val myRedirectUrl = redirectUrl.replace(",","&");

            val subData = PopSubWebViewData(myRedirectUrl, closeAction, navBtn, isTabBar)
            listener?.popSubWebView(subData)
            return true
        }

        return false
    }

    private fun isPopNavBtnScheme(url: String): Boolean {
        return url.startsWith("STORY24://POPNAVBTN?")
    }


    /**
     * returnUrl is optional and may reach the listener as null. The listener is called only when
     * redirectUrl is present.
     */
    private fun parsePopNavBtnScheme(url: String, listener: SchemeActionListener?): Boolean {
        val targetUrl = url.replace("story24://popNavBtn?", Constants.URL_SCHEME_PARSE)

        val data = parseSchema(targetUrl)

        if (data == null) {
            return false
        }

        var redirectUrl = data["redirectUrl"]
        var returnUrl = data["returnUrl"]

        if (redirectUrl != null) {
            redirectUrl = redirectUrl.replace(",","&");
        }

        if (returnUrl != null) {
            returnUrl = returnUrl.replace(",","&");
        }

        if (redirectUrl != null) {
            listener?.showTopNavBar(PopNavBtnInfo(redirectUrl, returnUrl))
        }

        return true
    }

    
    private fun isSharePageScheme(url: String): Boolean {
        return url.startsWith("STORY24://SHAREPAGE?")
    }

    /**
     * The json value is forwarded unchanged from the parsed map, and a missing json parameter
     * makes this return false.
     */
    private fun parseSharePageScheme(url: String, listener: SchemeActionListener?): Boolean {


        val targetUrl = url.replace("story24://sharePage?", Constants.URL_SCHEME_PARSE)

        val data = parseSchema(targetUrl)

        if (data == null) {
            return false
        }

        var jsonStr  = data["json"]

        if (jsonStr == null) {
            return false
        }


        if(listener != null) {
            listener?.sharePage(jsonStr)
        }

        return true
    }

    private fun isPushInfoScheme(url: String): Boolean {
        return url.startsWith("STORY24://PUSHINFO?")
    }

    private fun parsePushInfoScheme(url: String, listener: SchemeActionListener?): Boolean {
        val targetUrl = url.replace("story24://pushInfo?", Constants.URL_SCHEME_PARSE)

        val data = parseSchema(targetUrl)

        if (data == null) {
            return false
        }

        // eventModeYn is forwarded even when it is absent, so the listener must accept null.
        listener?.setPushInfo(data["eventModeYn"]);
        return true
    }

    // 부모 웹뷰에 action 을 전달하는 스킴
    private fun isParentWebViewScheme(url: String): Boolean {
        return url.startsWith("STORY24://PARENTWEBVIEW?")
    }

    private fun parseParentWebViewScheme(url: String, listener: SchemeActionListener?): Boolean {
        val targetUrl = url.replace("story24://parentWebView?", Constants.URL_SCHEME_PARSE)
        val data = parseSchema(targetUrl)

        // Without an action parameter or a listener, the command is still reported as handled but
        // no callback fires.
        var action  = data["action"]

        if (action != null && listener != null) {
            listener?.parentAction(action);
        }

        return true
    }


    // 현재 화면을 닫는 스킴 (closeAll 은 제외)
    private fun isCloseScheme(url: String): Boolean {
        // The CLOSEALL exclusion lets closeAll URLs reach their own branch, because this check
        // runs first in parseStory24Scheme.
        return url.startsWith("STORY24://CLOSE") && !url.startsWith("STORY24://CLOSEALL");
    }

    private fun parseCloseScheme(url: String, listener: SchemeActionListener?): Boolean {
        Log.d(Constants.LOGTAG, "=========== FINISH POP via CLOSE scheme")

        var targetUrl = url.replace("story24://close?", Constants.URL_SCHEME_PARSE)
        val data = parseSchema(targetUrl)


        val redirectUrl = data["redirectUrl"]   //closeAction action item
        val afterAction = data["afterAction"]   //closeAction action item


        var navBtn  = data["navBtn"]
        navBtn  = navBtn?.toLowerCase()
        // navBtn counts as on for any value except "n" in any case, and as off when absent.
        // Example: "Y" gives on, while "N" or no parameter gives off.
        val isNavBtnOn = if( navBtn != null && navBtn != "n") true else false

        var isTabBar = true;
        val strTabBar = data["isTabBar"]
        if (strTabBar != null) {
            isTabBar = if( strTabBar.toLowerCase() == "y") true else false;
        }

        if (listener != null) {
            // Close passes null as the return URL and forwards redirectUrl without converting
            // commas. Both afterAction and redirectUrl may be null here.
            listener?.closeAction(
                    CloseActionInfo(
                            afterAction,
                            redirectUrl,
                            null,
                            isNavBtnOn,
                            isTabBar
                    )
            )
        }
        return true
    }

    private fun isCloseAllScheme(url: String): Boolean {
        return url.startsWith("STORY24://CLOSEALL")
    }

    private fun parseCloseAllScheme(url: String, listener: SchemeActionListener?): Boolean {
        Log.d(Constants.LOGTAG, "=========== FINISH POP via CLOSE scheme")

        var targetUrl = url.replace("story24://closeAll?", Constants.URL_SCHEME_PARSE)
        val data = parseSchema(targetUrl)


        var redirectUrl = data["redirectUrl"]   //closeAction action item
        var returnUrl = data["returnUrl"]   //closeAction action item
        val afterAction = data["afterAction"]   //closeAction action item


        var navBtn  = data["navBtn"]
        navBtn  = navBtn?.toLowerCase()
        val isNavBtnOn = if( navBtn != null && navBtn != "n") true else false

        var isTabBar = true;
        val strTabBar = data["isTabBar"];

        if (strTabBar != null) {
            isTabBar = if( strTabBar.toLowerCase() == "y") true else false;
        }


        // Both redirectUrl and afterAction are required. If either is missing, the command is
        // reported as handled but no callback fires.
        if (redirectUrl == null || afterAction == null) {
            return true
        }


        redirectUrl = redirectUrl.replace(",","&");

        if (returnUrl != null) {
            returnUrl = returnUrl.replace(",","&");
        }


        if (listener != null) {
            listener?.closeAllAction(
                    CloseActionInfo(
                            afterAction,
                            redirectUrl,
                            returnUrl,
                            isNavBtnOn,
                            isTabBar
                    )
            )
        }

        return true
    }


    /**
     * canGoBack, url?isTabBar(YN)
     */
    private fun isCanGoBackScheme(url: String): Boolean {
        return url.startsWith("STORY24://CANGOBACK")
    }

    /**
     * isTabBar defaults to true and is true only for "y". The result is handed to the listener's
     * back-navigation check.
     */
    private fun parseCanGoBackScheme(url: String, listener: SchemeActionListener?) {
        val data = parseSchema(url.replace("story24://canGoBack?", Constants.URL_SCHEME_PARSE))

        var isTabBar = true;
        val strTabBar = data["isTabBar"]
        if (strTabBar != null) {
            isTabBar = if( strTabBar.toLowerCase() == "y") true else false;
        }

        listener?.chkScmCanGoBack(isTabBar);
    }


    // STORY24://changeTabBarState?isHidden
    private fun isChangeTabBarState(url: String): Boolean {
        return url.startsWith("STORY24://CHANGETABBARSTATE")
    }

    // "STORY24://changeTabBarState?" 빼고 isHidden=1 ~~ 있을수 있음
    private fun parseChangeTabBarState(url: String, listener: SchemeActionListener?) : Boolean{

        // An absent isHidden keeps the bar hidden, and otherwise only the exact string "1" hides
        // it. Example: isHidden=0 calls tabBarOnOff(true), and no parameter calls
        // tabBarOnOff(false).
        val data = parseSchema(url.replace("story24://changeTabBarState?", Constants.URL_SCHEME_PARSE));

        var hidden = true;

        val strHidden = data["isHidden"];
        if (strHidden != null) {
            hidden = if (strHidden == "1") true else false;
        }

        listener?.tabBarOnOff(!hidden);
        return true;

    }

    private fun isMoveTabScheme(url: String): Boolean {
        return url.startsWith("STORY24://MOVETAB")
    }

    private fun parseMoveTabScheme(url: String, listener: SchemeActionListener?) {
        val data = parseSchema(url.replace("story24://movetab?", Constants.URL_SCHEME_PARSE));

        val index = data["index"];
        if (index != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric index, and nothing
            // here catches it, so it propagates out of parseStory24Scheme.
            val idx = Integer.parseInt(index)
            listener?.moveTab(idx);
        }
    }


}
