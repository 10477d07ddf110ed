package com.quavolio.story24

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.belnovex.android.BelnoVexManager
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.push.PushManager
import com.quavolio.story24.utils.CommonLogic
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.ShopApiHandler
import stubserver.StubServer
import java.net.ServerSocket
import java.util.Base64
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()

        /** A ServiceCookies value: Base64 of EUC-KR, backtick-separated; 0 member number, 1 id, 8 age. */
        fun serviceCookie(memNo: String, id: String, age: String = "35") =
            b64("$memNo`$id`홍길동`a`b`c`d`e`$age", "EUC-KR")
        fun b64(text: String, charset: String = "UTF-8"): String = Base64.getEncoder().encodeToString(text.toByteArray(charset(charset)))

        /** Sets the page's cookies and finishes it in the WebView of [id], as the WebView does. */
        fun finishPage(activity: Activity, id: Int, url: String, vararg cookies: String) {
            val manager = CookieManager.getInstance()
            manager.removeAllCookies(null)
            cookies.forEach { manager.setCookie(url, it) }
            val web = activity.findViewById<WebView>(id)
            shadowOf(web).webViewClient.onPageFinished(web, url)
        }

        fun await(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!done() && System.currentTimeMillis() < end) { AppHost.idle(50); Thread.sleep(20) }
            assertTrue(what, done())
        }
    }

    private val push get() = BelnoVexManager.getInstance(RuntimeEnvironment.getApplication())
    private val page = "https://stories.bookshop.example/story"

    @Before
    fun loggedOut() {
        CommonLogic.loginFlag = false
        CommonLogic.cookiesProperties = null
        ShopApiHandler.INSTALLATIONS.clear()
    }

    private fun headers(activity: Activity, id: Int = R.id.mWebViewLocker) =
        shadowOf(activity.findViewById<WebView>(id)).lastAdditionalHttpHeaders

    /** A finished page with the login cookie registers the member for push, reports the install and reloads the tabs with the cookie. */
    @Test
    fun loginByCookieOnFinishedPage() {
        val activity = AppHost.start().get()
        val cookie = serviceCookie("1001", "reader01")
        finishPage(activity, R.id.mWebViewMain, page, "ServiceCookies=$cookie", "AppPushInfo=${b64("01|1987|F|03")}")
        assertEquals(cookie, headers(activity)["ServiceCookies"])
        await("install report") { ShopApiHandler.INSTALLATIONS.containsKey("1001") }
        assertEquals(mapOf("apppid" to "YOUR_PID", "appver" to "1.0.6"), ShopApiHandler.INSTALLATIONS["1001"])
        await("push on") { push.isPushAlive }
        assertEquals("reader01", push.identity)
        assertEquals(listOf("1980", "여자", "서울특별시", "골드회원"), push.tags)
        assertEquals("1001", CommonLogic.instance.getMemNo())
        // the personalised data keeps the push info
        assertEquals(listOf("1980", "01", "F", "03"), listOf("birthday", "location1", "gender", "data1").map { CommonLogic.userData!!.getString(it) })
    }

    /** A cookie whose age field is empty (dropped as a trailing field) or not a number still logs in. */
    @Test
    fun loginWithAnEmptyAgeField() {
        val activity = AppHost.start().get()
        finishPage(activity, R.id.mWebViewMain, page, "ServiceCookies=${serviceCookie("1006", "reader06", "")}", "AppPushInfo=${b64("01|1987|F|03")}")
        await("install report") { ShopApiHandler.INSTALLATIONS.containsKey("1006") }
        await("push identity") { push.identity == "reader06" }
        CommonLogic.loginFlag = false
        finishPage(activity, R.id.mWebViewMain, page, "ServiceCookies=${serviceCookie("1007", "reader07", "3x")}", "AppPushInfo=${b64("01|1987|F|03")}")
        await("install report") { ShopApiHandler.INSTALLATIONS.containsKey("1007") }
    }

    /** A later page without the login cookie logs out: identity and tags removed, tabs reloaded without the cookie. */
    @Test
    fun logoutWhenCookieIsGone() {
        val activity = AppHost.start().get()
        finishPage(activity, R.id.mWebViewMain, page, "ServiceCookies=${serviceCookie("1002", "reader02")}", "AppPushInfo=${b64("02|1990|M|01")}")
        await("logged in") { push.isPushAlive && ShopApiHandler.INSTALLATIONS.containsKey("1002") }
        finishPage(activity, R.id.mWebViewMain, page, "PCID=42")
        AppHost.idle()
        assertNull(push.identity)
        assertEquals(emptyList<String>(), push.tags)
        assertEquals("0", CommonLogic.instance.getMemNo())
        assertEquals("", headers(activity)["ServiceCookies"])
    }

    /** eventModeYn in the cookies turns the ad push on, and off when it changes to N. */
    @Test
    fun eventModeSetsAdPush() {
        val activity = AppHost.start().get()
        val login = "ServiceCookies=${serviceCookie("1003", "reader03")}"
        finishPage(activity, R.id.mWebViewMain, page, login, "eventModeYn=Y")
        await("logged in") { ShopApiHandler.INSTALLATIONS.containsKey("1003") }
        assertTrue(push.isAdvertisePushEnable)
        finishPage(activity, R.id.mWebViewMain, page, login, "eventModeYn=N")
        AppHost.idle()
        assertFalse(push.isAdvertisePushEnable)
    }

    /** A login in the popup screen logs in and sends the login intent, which reloads the main screen's tabs. */
    @Test
    fun popupLoginSendsLoginIntent() {
        val main = AppHost.start()
        val pop = AppHost.startPop("https://m.bookshop.example/Momo/Login")
        finishPage(pop, R.id.mWebViewPop, "https://m.bookshop.example/Momo/Login",
            "ServiceCookies=${serviceCookie("1004", "reader04")}", "AppPushInfo=${b64("05|1975|M|02")}")
        val sent = shadowOf(pop).nextStartedActivity
        assertEquals(MainActivity::class.java.name, sent.component?.className)
        assertTrue(sent.getBooleanExtra("login", false))
        await("push on") { push.isPushAlive && ShopApiHandler.INSTALLATIONS.containsKey("1004") }
        assertEquals("reader04", push.identity)

        main.get().findViewById<WebView>(R.id.mWebViewLocker).loadUrl("about:blank")
        main.newIntent(sent)
        assertTrue(shadowOf(main.get().findViewById<WebView>(R.id.mWebViewLocker)).lastLoadedUrl.contains("/locker"))
    }

    /** With the shop API unreachable, the install report is logged as failed and login goes on. */
    @Test
    fun installReportOffline() {
        val saved = System.getProperty("story24.shopApiUrl")
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("story24.shopApiUrl", "http://127.0.0.1:$closedPort/shop")
        try {
            val activity = AppHost.start().get()
            finishPage(activity, R.id.mWebViewMain, page, "ServiceCookies=${serviceCookie("1005", "reader05")}", "AppPushInfo=${b64("01|1980|F|01")}")
            await("failure logged") { ShadowLog.getLogs().any { it.type == Log.WARN && it.msg == "신규 설치 로그 오류" } }
            await("push on") { push.isPushAlive }
            assertEquals("reader05", push.identity)
        } finally {
            System.setProperty("story24.shopApiUrl", saved)
        }
    }

    // ---- what the jobs rest on -------------------------------------------------------------------

    private fun login(memNo: String, id: String, pushInfo: String?) {
        PushManager.getInstance().initPush(RuntimeEnvironment.getApplication())
        val cookies = Properties().apply { put("ServiceCookies", serviceCookie(memNo, id)) }
        pushInfo?.let { cookies.put("AppPushInfo", b64(it)) }
        CommonLogic.instance.login(cookies)
        await("install report") { ShopApiHandler.INSTALLATIONS.containsKey(memNo) }
        AppHost.idle()
    }

    /** Push info fields fall back to 99/X one by one; an id with other than letters and digits gives the member number. */
    @Test
    fun pushInfoFallBacks() {
        login("2001", "kim.reader", "18|19x0|Q|05")
        assertEquals("2001", push.identity)
        assertEquals(listOf("99", "성별 미지정"), push.tags)

        login("2002", "lee02", "17")
        assertEquals("lee02", push.identity)
        assertEquals(listOf("99", "성별 미지정", "세종"), push.tags.takeLast(3))
    }

    /** Without AppPushInfo no push identity is registered, while the install report still goes out. */
    @Test
    fun noPushInfoNoPushRegistration() {
        login("2003", "park03", null)
        assertNull(push.identity)
        assertFalse(push.isPushAlive)
    }

    /** checkVersion compares the installed 1.0.6 part by part as numbers: 1 newer, -1 older or unreadable. */
    @Test
    fun versionComparison() {
        val logic = CommonLogic.instance
        assertEquals(1, logic.checkVersion("1.0.5"))
        assertEquals(-1, logic.checkVersion("1.0.10"))
        assertEquals(0, logic.checkVersion("1.0.6"))
        assertEquals(1, logic.checkVersion("1.0"))
        assertEquals(0, logic.checkVersion("1.0.6.0"))
        assertEquals(-1, logic.checkVersion("2"))
        assertEquals(-1, logic.checkVersion("1.x"))
    }
}
