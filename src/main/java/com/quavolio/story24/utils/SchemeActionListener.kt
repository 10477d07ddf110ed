/*
 * Declares the callbacks that SchemeParser invokes after decoding an app scheme URL, so the
 * hosting screen performs closing, tab changes, sub web views, sharing, push settings and script
 * execution.
 */
package com.quavolio.story24.utils

interface SchemeActionListener {
    fun closeAction(info: CloseActionInfo)
    fun doTabScheme(info: TabSchemeInfo)
    fun popSubWebView(data: PopSubWebViewData)
    fun showTopNavBar(data: PopNavBtnInfo)

    //===== 앱전용 스킴
    fun tabBarOnOff(show: Boolean)
    fun closeAllAction(info: CloseActionInfo)
    fun evaluateJavascript(script : String)
    fun sharePage(json: String);
    fun setPushInfo(data: String?);
    fun parentAction(action: String);
    fun chkScmCanGoBack(isTabBar: Boolean);    // 스킴으로 캔고백 태울때
    fun moveTab(index: Int);                    // 스킴으로 탭이동
}
