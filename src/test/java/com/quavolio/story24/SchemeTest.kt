/*
 * Robolectric tests of the web-to-app URL schemes as the main screen's WebView client handles
 * them, checked through the screens it starts, the URLs, headers and scripts its WebView gets, and
 * its bars. Then come the pieces underneath: parseScheme with a recording listener, parseSchema's
 * query split, the type enums' keyword lookups, the URL rules for swipe refresh and the top bar,
 * and DataUtil.
 */
package com.quavolio.story24

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import com.belnovex.android.BelnoVexManager
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.FeedTemplate
import com.quavolio.story24.activity.PopWebActivity
import com.quavolio.story24.const_.Constants.ClientType
import com.quavolio.story24.const_.Constants.NavType
import com.quavolio.story24.const_.Constants.WebViewActionType
import com.quavolio.story24.utils.*
import com.quavolio.story24.webView.Yes24WebViewUtil
import com.quavolio.story24.webView.removeSWipeRefresh
import com.quavolio.story24.webView.removeTopBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Web-to-app schemes from the main screen, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SchemeTest {
    private val live = "https://stories.bookshop.example"

    @Test
    fun storySchemesFromTheMainScreenReachTheirActions() {
        val a = AppHost.start().get()
        val web = a.findViewById<WebView>(R.id.mWebViewMain)
        fun go(url: String) = assertTrue(url, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
        // Unlike PopWebTest's helper, this vis reports every state other than visible as G.
        fun vis(vararg ids: Int) = ids.joinToString("") { if (a.findViewById<View>(it).visibility == View.VISIBLE) "V" else "G" }

        // The redirect URL's own query is written with commas; the popup intent gets them back as
        // &, and navBtn=Y and isTabBar=N become the booleans true and false.
        go("story24://popSubWebView?redirectUrl=$live/story/3?a=1,b=2&closeAction=refresh&navBtn=Y&isTabBar=N")
        val pop = shadowOf(a).nextStartedActivityForResult
        assertEquals(PopWebActivity::class.java.name, pop.intent.component!!.className)
        assertEquals(listOf(1001, "$live/story/3?a=1&b=2", "refresh", true, false), listOf(pop.requestCode, pop.intent.getStringExtra("redirectUrl"),
            pop.intent.getStringExtra("closeAction"), pop.intent.getBooleanExtra("navBtn", false), pop.intent.getBooleanExtra("showTabBar", true)))
        go("""story24://sharePage?json={"type":"kakaotalk","contents":[{"title":"T","description":"D","imageUrl":"https://i.example/a.png","link":"$live/story/1"}],"buttons":[]}""")
        assertEquals("T", (KakaoLinkService.getInstance().lastTemplate as FeedTemplate).content.title)
        go("story24://pushInfo?eventModeYn=Y")
        go("story24://parentWebView?action=refresh")
        // idle runs pending work, after which both the push setting and the refresh header can be
        // read.
        AppHost.idle()
        assertTrue(BelnoVexManager.getInstance(a).isAdvertisePushEnable)
        assertEquals("1", shadowOf(web).lastAdditionalHttpHeaders["isRefresh"])
        go("story24://parentWebView?action=$live/story/5")
        AppHost.idle()
        assertEquals("$live/story/5", shadowOf(web).lastLoadedUrl)

        go("story24://close?afterAction=moveTo&redirectUrl=$live/story/6&navBtn=Y&isTabBar=Y")
        assertEquals("VV", vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))
        assertEquals("$live/story/6", shadowOf(web).lastLoadedUrl)
        go("story24://closeAll?afterAction=url&redirectUrl=$live/story/7?a=1,b=2&returnUrl=$live/story&navBtn=Y&isTabBar=N")
        assertEquals("$live/story/7?a=1&b=2", shadowOf(web).lastLoadedUrl)
        assertEquals("VG", vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))

        // With history, canGoBack goes back once and isTabBar=N hides the tab bar.
        shadowOf(web).setCanGoBack(true)
        go("story24://canGoBack?isTabBar=N")
        assertEquals(1 to "G", shadowOf(web).goBackInvocations to vis(R.id.li_tab_bar))
        go("story24://changeTabBarState?isHidden=0")
        assertEquals("V", vis(R.id.li_tab_bar))
        go("story24://changeTabBarState?isHidden=1")
        assertEquals("G", vis(R.id.li_tab_bar))
        go("story24://moveTab?index=4")
        assertEquals("VG", vis(R.id.mWebViewLocker, R.id.mWebViewMain))
    }

    /**
     * The intent URI is sent twice. With no app for the package, it opens the market page. Once a
     * launcher activity for the package is registered, that activity starts with ACTION_MAIN and
     * the full URI as data.
     */
    @Test
    fun yes24AndIntentSchemesFromTheMainScreen() {
        val a = AppHost.start().get()
        val web = a.findViewById<WebView>(R.id.mWebViewMain)
        fun go(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        assertTrue(go("yes24:call_parent_script_close?FN=fnDone%28%27ok%27%29"))
        assertEquals("fnDone('ok')", shadowOf(web).lastEvaluatedJavascript)
        val uri = "intent://open#Intent;scheme=otherapp;package=com.other.app;end"
        assertTrue(go(uri))
        assertEquals("market://details?id=com.other.app", shadowOf(a).nextStartedActivity.dataString)
        val app = ComponentName("com.other.app", "com.other.app.Main")
        shadowOf(a.packageManager).addActivityIfNotPresent(app)
        shadowOf(a.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertTrue(go(uri))
        val launch = shadowOf(a).nextStartedActivity
        assertEquals(listOf(app, Intent.ACTION_MAIN, uri), listOf(launch.component, launch.action, launch.dataString))
        assertFalse(go("$live/story/1"))
        shadowOf(a.application).checkActivities(true) // no store app: nothing opens, and the page stays
        // Still true although the market intent cannot start, so the client deals with the failed
        // start itself.
        assertTrue(go("intent://open#Intent;scheme=x;package=com.missing.app;end"))
    }

    @Test
    fun schemeParserReadsEachSchemesParameters() {
        val calls = mutableListOf<Pair<String, List<Any?>>>()
        // A dynamic proxy implements SchemeActionListener by recording each call's method name and
        // arguments and returning null.
        val l = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SchemeActionListener::class.java)) { _, m, args ->
            calls += m.name to (args?.toList() ?: emptyList()); null } as SchemeActionListener
        // Asserts parseScheme's return, then gives the single recorded call's only argument, the
        // name-and-arguments pair when there are more arguments, or null when there is not exactly
        // one call; a null argument also gives null, hence the pushInfo check reads the method
        // name too.
        fun parse(url: String, result: Boolean = true): Any? {
            calls.clear()
            assertEquals(url, result, Yes24WebViewUtil.parseScheme(url, l))
            return calls.singleOrNull()?.let { if (it.second.size == 1) it.second[0] else it }
        }
        // Scheme and host match in any case, commas in redirectUrl become &, and navBtn stays the
        // raw y.
        assertEquals(PopSubWebViewData("https://h/p?a=1&b=2", "url", "y", true),
            parse("STORY24://POPSUBWEBVIEW?redirectUrl=https://h/p?a=1,b=2&closeAction=url&navBtn=y"))
        // Without navBtn a popSubWebView scheme fails, and so does a sharePage without json;
        // neither calls the listener.
        assertNull(parse("story24://popSubWebView?redirectUrl=https://h/p&closeAction=url", false))
        assertNull(parse("story24://sharePage?title=x", false))
        // Unset close fields come out as null, false and true; navBtn y reads as true and isTabBar
        // N as false.
        assertEquals(CloseActionInfo("refresh", null, null, false, true), parse("story24://close?afterAction=refresh"))
        assertEquals(CloseActionInfo(null, null, null, true, false), parse("story24://close?navBtn=y&isTabBar=N"))
        // closeAll with no afterAction still returns true but yields null.
        assertNull(parse("story24://closeAll?redirectUrl=https://h/r"))
        assertEquals(true, parse("story24://canGoBack"))
        assertEquals(false, parse("story24://changeTabBarState"))
        assertEquals(2, parse("story24://moveTab?index=2"))
        assertEquals(null to "setPushInfo", parse("story24://pushInfo?x=1") to calls.single().first)
        // An unknown story24 host, yes24:tab without url and call_parent_script_close without FN
        // all return true and yield null.
        assertNull(parse("story24://unknown?x=1"))
        assertNull(parse("yes24:tab?x=1"))
        assertNull(parse("yes24:call_parent_script_close"))
        assertEquals("f('a b')", parse("YES24:CALL_PARENT_SCRIPT_CLOSE?FN=f('a%20b')"))
        // The scheme counts only at the start of the URL, so a web URL that merely contains it
        // returns false.
        assertNull(parse("https://h/story24://close", false))

        // Splits at the first ? and each pair's first =, so u keeps its own query, and an empty
        // value stays empty.
        assertEquals(mapOf("a" to "1", "b" to "", "u" to "https://h/p?x=1"), parseSchema("https://s?a=1&b=&u=https://h/p?x=1"))
        // A json value keeps the & and = inside it.
        assertEquals(mapOf("json" to """{"a":"1&2=3"}"""), parseSchema("""s?json={"a":"1&2=3"}"""))
        assertEquals(emptyMap<String, String>(), parseSchema("no-query") + parseSchema(""))
    }

    /**
     * Each getter matches by keyword regardless of case. moveToUrl picks URL over MOVETO and
     * openNewExternal picks OPENNEW_EXTERNAL, back gives NONE and an empty string gives BACKWARD,
     * and a web URL that contains javascript: stays WEB.
     */
    @Test
    fun actionNavAndClientTypesMatchByKeyword() {
        mapOf("Refresh" to WebViewActionType.REFRESH, "moveToUrl" to WebViewActionType.URL, "closeAll" to WebViewActionType.CLOSEALL,
            "openNewExternal" to WebViewActionType.OPENNEW_EXTERNAL, "moveTo" to WebViewActionType.MOVETO, "back" to WebViewActionType.NONE).forEach { (k, v) -> assertEquals(k, v, WebViewActionType.getType(k)) }
        mapOf("homeUrl" to NavType.HOME, "REFRESH" to NavType.REFRESH, "moveToUrl" to NavType.URL, "moveTo" to NavType.MOVETO,
            "openNew" to NavType.OPENNEW, "forward" to NavType.FORWARD, "" to NavType.BACKWARD).forEach { (k, v) -> assertEquals(k, v, NavType.getNavType(k)) }
        mapOf("http://a" to ClientType.WEB, "https://a/?javascript:" to ClientType.WEB, "javascript:void(0)" to ClientType.JAVASCRIPT,
            "about:blank" to ClientType.BLANK, "story24://close" to ClientType.APP).forEach { (k, v) -> assertEquals(k, v, ClientType.getClientType(k)) }
    }

    /**
     * Swipe refresh is removed on the listed editor, filter and category pages, including an
     * upper-case /CHANNEL, and kept on section roots and a story page; the top bar is removed for
     * the story host in any case, but not for another host or about:blank.
     */
    @Test
    fun swipeRefreshAndTopBarRulesFollowTheUrl() {
        for (off in listOf("/hertz/a/sipguide", "/hertz?on=hzmyfilter", "/pensalon/all/enroll", "/pensalon/all?modify", "/pensalon/all/category",
                "/pensalon/writer/1/editseries", "/pensalon/writer?profileeditor", "/CHANNEL", "/locker/1/edit", "/story/category?filter"))
            assertTrue(off, removeSWipeRefresh(live + off))
        for (on in listOf("/story/1", "/hertz", "/locker", "/pensalon/all")) assertFalse(on, removeSWipeRefresh(live + on))
        assertEquals(listOf(true, true, false, false), listOf("$live/x", "https://STORIES.bookshop.example", "https://m.bookshop.example/a", "about:blank").map { removeTopBar(it) })
    }

    /**
     * Null gives the default, but a bad number still throws; y reads as true and N as false. The
     * alphanumeric check rejects a hyphen and Hangul, and urlRemoveDeleteTailParameters drops
     * navBtn, closeAction and close parameters while leaving other queries alone.
     */
    @Test
    fun dataUtilConvertsAndTrims() {
        assertEquals(listOf(5, 12), listOf(DataUtil.changeInt(null, 5), DataUtil.changeInt("12", 0)))
        assertThrows(NumberFormatException::class.java) { DataUtil.changeInt("x", 0) }
        assertEquals(listOf("d", "s"), listOf(DataUtil.changeString(null, "d"), DataUtil.changeString("s", "d")))
        assertEquals(listOf(true, false, true), listOf(DataUtil.changeBoolean("y", false), DataUtil.changeBoolean("N", true), DataUtil.changeBoolean(null, true)))
        assertEquals(listOf(true, false, false), listOf("aZ09", "a-b", "한").map { DataUtil.checkInputOnlyNumberAndAlphabet(it) })
        assertEquals(listOf("a?x=1", "a?x=1", "a?x=1&y=2"), listOf("a?x=1&navBtn=Y&closeAction=r", "a?x=1&close=Y", "a?x=1&y=2").map { DataUtil.urlRemoveDeleteTailParameters(it) })
    }
}
