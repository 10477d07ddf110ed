/*
 * Robolectric tests that drive the popup web screen through the URLs its WebView client takes
 * over, and check what it loads, which bars it shows and what its result makes the opener do. The
 * usual path runs like this: the opener's WebView gets a scheme, and the test peeks the intent
 * started for a result. It then builds the popup from that intent and drives it, and answer
 * replays the popup's result into the opener.
 */
package com.quavolio.story24

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.belnovex.android.BelnoVexManager
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.FeedTemplate
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.activity.PopWebActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField

/** The popup web screen, and what it hands back to the screen that opened it. */
@RunWith(RobolectricTestRunner::class)
class PopWebTest {
    private val live = "https://stories.bookshop.example"
    private fun open(intent: Intent) = Robolectric.buildActivity(PopWebActivity::class.java, intent).setup().get()
    private fun open(url: String) = AppHost.startPop(url)
    /**
     * findViewById returns null for an id missing from the layout, so on the main screen the popup
     * default falls back to mWebViewMain; that lets go, vis and back serve both screens.
     */
    private fun Activity.web(id: Int = R.id.mWebViewPop) = findViewById<WebView>(id) ?: findViewById(R.id.mWebViewMain)
    /**
     * True from shouldOverrideUrlLoading means the client consumed the URL rather than letting the
     * WebView load it.
     */
    private fun Activity.go(url: String) = assertTrue(url, shadowOf(web()).webViewClient.shouldOverrideUrlLoading(web(), url))
    private fun Activity.vis(vararg ids: Int) = ids.joinToString("") { id ->
        findViewById<View>(id).visibility.let { if (it == View.VISIBLE) "V" else if (it == View.GONE) "G" else "I" } }
    /**
     * Pulls the key listener the popup set on its WebView out of View's private listener holder
     * and calls it with a back key-down, running the popup's own back handling without key
     * dispatch; it throws if no listener was set.
     */
    private fun Activity.back() = (getField<Any>(getField(web(), "mListenerInfo"), "mOnKeyListener") as View.OnKeyListener)
        .onKey(web(), KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    /**
     * receiveResult runs the requester's onActivityResult with the child's result;
     * nextStartedActivityForResult also dequeues the request, which is why the tests open the
     * popup with peek first.
     */
    private fun answer(req: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(child).resultCode)
        shadowOf(req).receiveResult(shadowOf(req).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(child).resultIntent)
    }

    /**
     * The popup's top bar is shown and its tab bar hidden per navBtn=Y and isTabBar=N. Back with
     * history calls goBack once; back without it closes the popup, and closeAction=refresh makes
     * the main screen reload with isRefresh set.
     */
    @Test
    fun popupOpensWithItsExtrasAndItsBackKeyHandsTheCloseActionToTheMainScreen() {
        val main = AppHost.start().get()
        main.go("story24://popSubWebView?redirectUrl=$live/story/3&closeAction=refresh&navBtn=Y&isTabBar=N")
        val pop = open(shadowOf(main).peekNextStartedActivityForResult().intent)
        assertEquals("VG", pop.vis(R.id.mRviewTopPop, R.id.li_pop_tab_bar))
        assertEquals("$live/story/3", shadowOf(pop.web()).lastLoadedUrl)
        assertEquals("aos", shadowOf(pop.web()).lastAdditionalHttpHeaders["checkOs"])
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, pop.web().settings.mixedContentMode)
        shadowOf(pop.web()).setCanGoBack(true)
        pop.back()
        assertEquals(1, shadowOf(pop.web()).goBackInvocations)
        shadowOf(pop.web()).setCanGoBack(false)
        pop.back()
        answer(main, pop)
        assertEquals("1", shadowOf(main.web()).lastAdditionalHttpHeaders["isRefresh"])
    }

    /**
     * After popNavBtn, the close button hides the top bar and loads returnUrl with the popup left
     * open; without a returnUrl, as in the hand-built intent, the same button closes the popup.
     */
    @Test
    fun closeButtonReturnsToTheNavReturnUrlElseCloses() {
        val pop = open("$live/story/1")
        pop.go("story24://popNavBtn?redirectUrl=$live/story/2&returnUrl=$live/story/1")
        assertEquals("V", pop.vis(R.id.mRviewTopPop))
        assertEquals("$live/story/2", shadowOf(pop.web()).lastLoadedUrl)
        pop.findViewById<View>(R.id.pop_top_nav_close_btn).performClick()
        assertEquals("G", pop.vis(R.id.mRviewTopPop))
        assertEquals("$live/story/1", shadowOf(pop.web()).lastLoadedUrl)
        assertFalse(pop.isFinishing)
        val plain = open(Intent().putExtra("redirectUrl", "$live/story/1").putExtra("navBtn", true))
        plain.findViewById<View>(R.id.pop_top_nav_close_btn).performClick()
        assertTrue(plain.isFinishing)
    }

    @Test
    fun popupClosedWithAnAfterActionLoadsItsUrlInTheMainScreenWithTheTopBarHidden() {
        val main = AppHost.start().get()
        main.go("story24://popSubWebView?redirectUrl=$live/hertz/8&closeAction=url&navBtn=N")
        val pop = open(shadowOf(main).peekNextStartedActivityForResult().intent)
        pop.go("story24://close?afterAction=url&redirectUrl=$live/hertz/after/9&navBtn=N")
        answer(main, pop)
        assertEquals("G", main.vis(R.id.mRviewTopPopMain))
        assertEquals("$live/hertz/after/9", shadowOf(main.web()).lastLoadedUrl)
    }

    /**
     * A popup opened from a popup uses request code 1002, where SchemeTest sees 1001 from the main
     * screen.
     */
    @Test
    fun nestedPopupClosesWithAUrlActionThatTheParentLoads() {
        val parent = open("$live/story/1")
        parent.go("story24://popSubWebView?redirectUrl=$live/story/2&closeAction=url&navBtn=N")
        val req = shadowOf(parent).peekNextStartedActivityForResult()
        assertEquals(1002, req.requestCode)
        val child = open(req.intent)
        child.go("story24://close?afterAction=url&redirectUrl=$live/story/9&navBtn=N")
        answer(parent, child)
        assertEquals("$live/story/9", shadowOf(parent.web()).lastLoadedUrl)
    }

    /**
     * The main screen is stopped behind the popup, as while covered on a device. Its WebView
     * receives parentWebView URLs. The popup's tab button and closeAll scheme both start
     * MainActivity, closeAll with FLAG_ACTIVITY_CLEAR_TOP, and each intent goes to the same main
     * instance through newIntent.
     */
    @Test
    fun closeAllTabBarAndParentActionReachTheMainScreenBehindThePopup() {
        val ctl = AppHost.start()
        val main = ctl.get()
        ctl.pause().stop()
        val pop = open(Intent().putExtra("redirectUrl", "$live/story/1").putExtra("showTabBar", true).putExtra("isFromMainActivity", true))
        pop.go("story24://parentWebView?action=$live/story/42")
        // Runs pending work before the main WebView is read.
        AppHost.idle()
        assertEquals("$live/story/42", shadowOf(main.web()).lastLoadedUrl)
        pop.findViewById<View>(R.id.tab_bar_pensalon_btn).performClick()
        val tab = shadowOf(pop).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tab.component!!.className)
        ctl.restart().resume().newIntent(tab)
        assertEquals("V", main.vis(R.id.mWebViewPenSalong))

        pop.go("story24://closeAll?afterAction=moveTo&redirectUrl=$live/pensalon/all/3&returnUrl=$live/story&navBtn=Y&isTabBar=N")
        val all = shadowOf(pop).nextStartedActivity
        assertTrue(all.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        ctl.newIntent(all)
        assertEquals("VG", main.vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))
        // The closeAll URL lands in the pen-salon WebView, so its id is passed to web explicitly.
        assertEquals("$live/pensalon/all/3", shadowOf(main.web(R.id.mWebViewPenSalong)).lastLoadedUrl)
    }

    /**
     * yes24:tab opens a popup for result with request code 1100, from the main screen or from a
     * popup. call_parent_script_close closes the current screen, and the opener evaluates its
     * URL-decoded FN, one level up per close.
     */
    @Test
    fun tabSchemeOpensAPopupWhoseScriptRunsInTheScreenThatOpenedIt() {
        val main = AppHost.start().get()
        main.go("yes24:tab?url=$live/adult")
        assertEquals(1100, shadowOf(main).peekNextStartedActivityForResult().requestCode)
        val pop = open(shadowOf(main).peekNextStartedActivityForResult().intent)
        assertEquals("VG", pop.vis(R.id.mRviewTopPop, R.id.li_pop_tab_bar))
        pop.go("yes24:tab?url=$live/adult")
        val check = open(shadowOf(pop).peekNextStartedActivityForResult().intent)
        check.go("yes24:call_parent_script_close?FN=fnAdult%28%29")
        answer(pop, check)
        assertEquals("fnAdult()", shadowOf(pop.web()).lastEvaluatedJavascript)
        pop.go("yes24:call_parent_script_close?FN=fnDone%28%29")
        answer(main, pop)
        assertEquals("fnDone()", shadowOf(main.web()).lastEvaluatedJavascript)
    }

    /**
     * A popup handles share, pushInfo, tab-bar and moveTab schemes like the main screen; canGoBack
     * with no history closes it.
     */
    @Test
    fun otherSchemesFromThePopup() {
        AppHost.start()
        val pop = open("$live/story/1")
        pop.go("""story24://sharePage?json={"type":"kakaotalk","contents":[{"title":"P","description":"D","imageUrl":"https://i.example/a.png","link":"$live/story/1"}],"buttons":[]}""")
        assertEquals("P", (KakaoLinkService.getInstance().lastTemplate as FeedTemplate).content.title)
        pop.go("story24://pushInfo?eventModeYn=Y")
        AppHost.idle()
        assertTrue(BelnoVexManager.getInstance(pop).isAdvertisePushEnable)
        pop.go("story24://changeTabBarState?isHidden=0")
        assertEquals("V", pop.vis(R.id.li_pop_tab_bar))
        pop.go("story24://moveTab?index=2")
        assertEquals(2, shadowOf(pop).nextStartedActivity.getIntExtra("moveTab", -1))
        // No app for com.other.app is registered with the shadow package manager, so the client
        // falls back to the package's market details URI.
        pop.go("intent://x#Intent;scheme=other;package=com.other.app;end")
        assertEquals("market://details?id=com.other.app", shadowOf(pop).nextStartedActivity.dataString)
        // A plain page URL is not taken over, so the WebView loads it itself.
        assertFalse(shadowOf(pop.web()).webViewClient.shouldOverrideUrlLoading(pop.web(), "$live/story/2"))
        pop.go("story24://canGoBack?isTabBar=Y")
        assertTrue(pop.isFinishing)
    }
}
