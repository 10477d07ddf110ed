/*
 * Robolectric tests that start MainActivity through AppHost and act on it through clicks,
 * WebViewClient callbacks, new intents and reflection on private fields. Results are read back
 * from shadows: last loaded URL and extra headers, requested permissions, started activities and
 * the latest dialog. Private helpers turn the visibility of several views into a string of
 * letters, press the back key, and collect every TextView text in a view tree. Some tests rely on
 * state left by an earlier start in the same test. For example, the second start no longer shows
 * onboarding or the permission dialog.
 */
package com.quavolio.story24

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.const_.Constants as C
import com.quavolio.story24.customUi.dialog.DialogPermissionReq
import com.quavolio.story24.utils.PermissionManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The main screen: first run, permissions, tab bar, coach marks, refresh, bars, back key, debug switch, intents. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Host used for pages the tests load and expect back, and as the cookie target for the refresh
     * test.
     */
    private val live = "https://stories.bookshop.example"
    private fun MainActivity.web(id: Int = R.id.mWebViewMain) = findViewById<WebView>(id)
    private fun Activity.vis(vararg ids: Int) = ids.joinToString("") { id ->
        findViewById<View>(id).visibility.let { if (it == View.VISIBLE) "V" else if (it == View.GONE) "G" else "I" } }
    /**
     * Calls onKeyDown directly with a back ACTION_DOWN event rather than going through key
     * dispatch.
     */
    private fun MainActivity.back() = onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    /**
     * Walks view groups depth-first and collects each TextView's text, so the close warning is
     * found wherever it sits in the window.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun firstRunShowsOnboardingThenPermissionDialogLaterRunsSkipThem() {
        val a = AppHost.start().get()
        val pager = a.findViewById<ViewPager2>(R.id.mVpOnBoard)
        assertEquals("V", a.vis(R.id.mVpOnBoard))
        // There are six onboarding pages. A tap on the image of the last page (index 5) closes the
        // pager.
        assertEquals(6, pager.adapter!!.itemCount)
        pager.setCurrentItem(5, false)
        // Idling lets the RecyclerView inside ViewPager2 lay out page 5 before its view holder is
        // looked up.
        AppHost.idle()
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(5)!!
            .itemView.findViewById<View>(R.id.iv_onBoard).performClick()
        assertEquals("G", a.vis(R.id.mVpOnBoard))
        val dialog = ShadowDialog.getLatestDialog() as DialogPermissionReq
        // The dialog's button dismisses it and asks for phone state, storage and camera together
        // under code 116.
        dialog.findViewById<View>(R.id.iv_perm).performClick()
        assertFalse(dialog.isShowing)
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(116 to listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, CAMERA), req.requestCode to req.requestedPermissions.toList())

        val b = AppHost.start().get()
        assertEquals("G", b.vis(R.id.mVpOnBoard))
        // The latest dialog is still the first start's instance, which proves the second start
        // opened no permission dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(104, shadowOf(b).lastRequestedPermission.requestCode) // silent checks: PMS, file chooser, barcode
    }

    @Test
    fun permissionChecksAskForWhatTheyNameAndDenialsLeadToSettings() {
        val a = AppHost.start().get()
        val pm = PermissionManager.getInstance(a)
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        // Destructuring a Pair: phone is a one-item permission list and noti is a string resource
        // id.
        val (phone, noti) = listOf(READ_PHONE_STATE) to R.string.permission_dialog_noti_request
        // Each row is the check id, expected permissions, request code, and the message id of the
        // alert shown on denial, where 0 means no new alert. Rows are List<Any>, hence the casts
        // below.
        for ((gubun, perms, code, msg) in listOf(
                listOf(C.CHECK_PERMISSION_ALL, phone + WRITE_EXTERNAL_STORAGE + CAMERA, 116, 0),
                listOf(C.CHECK_PERMISSION_START_FOR_PMS, phone, 103, noti),
                listOf(C.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE, listOf(WRITE_EXTERNAL_STORAGE, CAMERA), 102, R.string.permission_dialog_file_upload_request),
                listOf(C.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT, phone, 100, 0),
                listOf(C.CHECK_PERMISSION_PUSH_ONOFF, phone, 101, noti),
                listOf(C.CHECK_PERMISSION_CAMERA_BARCODE, listOf(CAMERA), 104, 0),
                listOf(C.CHECK_PERMISSION_LOCATION, listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), 113, R.string.permission_dialog_location_request),
                listOf(C.CHECK_PERMISSION_VOICE_RECOGNITION, listOf(RECORD_AUDIO), 115, R.string.permission_dialog_voice_recognition_request))) {
            pm.checkPermission(gubun as String, true)
            val req = shadowOf(a).lastRequestedPermission
            assertEquals(gubun, listOf(code, perms), listOf(req.requestCode, req.requestedPermissions.toList()))
            val before = ShadowAlertDialog.getLatestAlertDialog()
            ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false) // answered, as the system does
            a.onRequestPermissionsResult(code as Int, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PERMISSION_DENIED })
            val after = ShadowAlertDialog.getLatestAlertDialog()
            // For message 0, the latest alert must be the same object as before the denial,
            // showing that none was opened.
            if (msg == 0) assertSame(gubun, before, after) else assertEquals(gubun, a.getString(msg as Int), shadowOf(after).message.toString())
        }
        // With permissions still denied, this check returns false and leaves an alert. The alert's
        // positive button opens this package's app details settings.
        assertFalse(pm.checkPermission(C.CHECK_PERMISSION_ON_PUSH_MESSAGELIST, true))
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        a.onRequestPermissionsResult(101, arrayOf(), IntArray(0)) // an interrupted request: nothing to handle
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(a).clearNextStartedActivities()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + a.packageName), listOf(settings.action, settings.dataString))

        // Once permissions are granted, each check returns true without a new request, so
        // lastRequestedPermission stays the same object.
        shadowOf(a.application).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val last = shadowOf(a).lastRequestedPermission
        assertTrue(pm.checkPermission(C.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE, true) && pm.checkPermission(C.CHECK_PERMISSION_PUSH_ONOFF, true)
                && pm.checkPermission(C.CHECK_PERMISSION_START_FOR_PMS, true))
        assertSame(last, shadowOf(a).lastRequestedPermission)
    }

    @Test
    fun tabBarMovesTabsAndHzCoachMarksTapThroughOnce() {
        val a = AppHost.start().get()
        a.findViewById<View>(R.id.tab_bar_hz_btn).performClick()
        // The first visit to the HZ tab shows its WebView over the main one, together with the
        // coach overlay.
        assertEquals("VGV", a.vis(R.id.mWebViewHZ, R.id.mWebViewMain, R.id.ll_coach))
        val coach = a.findViewById<ImageView>(R.id.iv_coach)
        // Taps advance the coach image to coach_24hz_2, 3 and 4, compared by resource id. The tap
        // after the fourth image hides the overlay.
        for (n in 2..4) {
            coach.performClick()
            assertEquals(a.resources.getIdentifier("coach_24hz_$n", "drawable", a.packageName), shadowOf(coach.drawable).createdFromResId)
        }
        coach.performClick()
        assertEquals("G", a.vis(R.id.ll_coach))
        a.findViewById<View>(R.id.tab_bar_locker_btn).performClick()
        assertEquals("VG", a.vis(R.id.mWebViewLocker, R.id.mWebViewHZ))
        a.findViewById<View>(R.id.tab_bar_hz_btn).performClick()
        // A later visit to HZ does not show the coach marks again.
        assertEquals("G", a.vis(R.id.ll_coach))
    }

    @Test
    fun pullToRefreshReloadsAndSomeUrlsSwitchItOff() {
        val a = AppHost.start().get()
        val web = a.web()
        val layout = a.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        web.loadUrl("$live/story/1")
        layout.isRefreshing = true
        // The listener is read from the private mListener field and invoked as a swipe would. It
        // reloads the current URL with header checkOs set to aos.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(layout, "mListener").onRefresh()
        assertEquals("$live/story/1" to "aos", shadowOf(web).lastLoadedUrl to shadowOf(web).lastAdditionalHttpHeaders["checkOs"])
        android.webkit.CookieManager.getInstance().setCookie(live, "a=b")
        // Finishing the page load turns the refresh spinner off.
        shadowOf(web).webViewClient.onPageFinished(web, "$live/story/1")
        assertFalse(layout.isRefreshing)
        // A category URL with x=filter turns swipe-to-refresh off. A later history update to an
        // ordinary story page turns it back on.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$live/story/category?x=filter")
        assertFalse(layout.isEnabled)
        shadowOf(web).webViewClient.doUpdateVisitedHistory(web, "$live/story/2", false)
        assertTrue(layout.isEnabled)
    }

    @Test
    fun topNavBarFollowsTheHostAndCloseReturns() {
        val a = AppHost.start().get()
        val client = shadowOf(a.web()).webViewClient
        // A page on the m. host shows the top pop bar, and a page on the live host hides it again.
        client.onPageStarted(a.web(), "https://m.bookshop.example/Momo/Adult.aspx", null)
        assertEquals("V", a.vis(R.id.mRviewTopPopMain))
        client.onPageStarted(a.web(), "$live/story", null)
        assertEquals("G", a.vis(R.id.mRviewTopPopMain))
        // The tab bar is hidden first, so its return after the close tap can be seen.
        a.tabBarOnOff(false)
        // The popNavBtn link is consumed (returns true). Commas in redirectUrl become &, giving
        // a?b=1&c=2, and returnUrl is kept for the close button.
        assertTrue(client.shouldOverrideUrlLoading(a.web(), "story24://popNavBtn?redirectUrl=https://m.bookshop.example/a?b=1,c=2&returnUrl=$live/story/9"))
        assertEquals("V", a.vis(R.id.mRviewTopPopMain))
        assertEquals("https://m.bookshop.example/a?b=1&c=2", shadowOf(a.web()).lastLoadedUrl)
        a.findViewById<View>(R.id.btn_top_nav_close).performClick()
        assertEquals("GV", a.vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))
        assertEquals("$live/story/9", shadowOf(a.web()).lastLoadedUrl)
    }

    @Test
    fun navButtonActsByItsType() {
        val a = AppHost.start().get()
        // "home" loads the given URL and keeps the button visible. "refresh" reloads with header
        // isRefresh 1. "url" or an empty type hides the button.
        a.setVisibleNavBtn("home", "$live/story/home")
        a.findViewById<View>(R.id.imgBtnNav).performClick()
        assertEquals("V", a.vis(R.id.imgBtnNav))
        assertEquals("$live/story/home", shadowOf(a.web()).lastLoadedUrl)
        a.setVisibleNavBtn("refresh", "")
        a.findViewById<View>(R.id.imgBtnNav).performClick()
        assertEquals("1", shadowOf(a.web()).lastAdditionalHttpHeaders["isRefresh"])
        a.setVisibleNavBtn("url", "")
        assertEquals("G", a.vis(R.id.imgBtnNav))
        a.setVisibleNavBtn("", "")
        assertEquals("G", a.vis(R.id.imgBtnNav))
    }

    @Test
    fun backKeyGoesBackElseWarnsAndASecondPressIn2sFinishes() {
        val a = AppHost.start().get()
        // While the WebView has history, back calls goBack exactly once and nothing else happens.
        shadowOf(a.web()).setCanGoBack(true)
        a.back()
        assertEquals(1, shadowOf(a.web()).goBackInvocations)
        shadowOf(a.web()).setCanGoBack(false)
        a.back()
        AppHost.idle()
        // Without history, the first press shows msg_app_close somewhere in the window instead of
        // finishing.
        assertTrue(texts(a.window.decorView).contains(a.getString(R.string.msg_app_close)))
        // Setting the last press 2100 ms in the past puts the next press outside the 2 s window.
        // That press only warns again, and the press after it finishes.
        ReflectionHelpers.setField(a, "backKeyPressedTime", System.currentTimeMillis() - 2100)
        a.back()
        assertFalse(a.isFinishing)
        a.back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun debugServerSwitchShowsWithTheTestFlag() {
        C.SHOW_TEST_BUTTON = true
        // The flag is read during start. It is reset in finally, even if start throws, so later
        // tests see it off.
        val a = try { AppHost.start().get() } finally { C.SHOW_TEST_BUTTON = false }
        assertEquals("V", a.vis(R.id.ll_server_change))
        // The dev button loads URL_DEV_PREFIX plus /hertz into the HZ WebView. The cookie button
        // loads the live locker page into the locker WebView.
        a.findViewById<View>(R.id.btn_dev_server).performClick()
        assertEquals(C.URL_DEV_PREFIX + "/hertz", shadowOf(a.web(R.id.mWebViewHZ)).lastLoadedUrl)
        a.findViewById<View>(R.id.btn_show_cookie).performClick()
        assertEquals("$live/locker", shadowOf(a.web(R.id.mWebViewLocker)).lastLoadedUrl)
        a.findViewById<View>(R.id.btn_hide_server).performClick()
        assertEquals("G", a.vis(R.id.ll_server_change))
    }

    @Test
    fun incomingLinksAndNewIntentExtras() {
        fun link(url: String) = AppHost.start(Intent(Intent.ACTION_VIEW, Uri.parse(url))).get()
        // A kakaolink URL to a hertz page opens the HZ tab and loads it. A story URL instead
        // starts the pop screen for result 1001 with that URL as redirectUrl.
        val a = link("kakao0000000000000000://kakaolink?url=$live/hertz/7")
        assertEquals("V", a.vis(R.id.mWebViewHZ))
        assertEquals("$live/hertz/7", shadowOf(a.web(R.id.mWebViewHZ)).lastLoadedUrl)
        val pop = shadowOf(link("kakao0000000000000000://kakaolink?url=$live/story/8")).nextStartedActivityForResult
        assertEquals(listOf(1001, "$live/story/8"), listOf(pop.requestCode, pop.intent.getStringExtra("redirectUrl")))
        // A story24app open link with loadurl switches to the locker tab and loads the given page
        // there.
        val deep = link("story24app://open?loadurl=$live/locker/3")
        assertEquals("V", deep.vis(R.id.mWebViewLocker))
        assertEquals("$live/locker/3", shadowOf(deep.web(R.id.mWebViewLocker)).lastLoadedUrl)

        val ctl = AppHost.start()
        val m = ctl.get()
        // moveTab 3 switches to the PenSalong tab.
        ctl.newIntent(Intent().putExtra("moveTab", 3))
        assertEquals("V", m.vis(R.id.mWebViewPenSalong))
        // With closeAction url, the top bar shows, the tab bar hides and redirectUrl loads into
        // the PenSalong WebView.
        ctl.newIntent(Intent().putExtra("closeAction", "url").putExtra("redirectUrl", "$live/pensalon/all/5")
            .putExtra("returnUrl", "$live/pensalon/all").putExtra("navBtn", true).putExtra("showTabBar", false))
        assertEquals("VG", m.vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))
        assertEquals("$live/pensalon/all/5", shadowOf(m.web(R.id.mWebViewPenSalong)).lastLoadedUrl)
        // The login extra hides the top bar, shows the tab bar and reloads the returnUrl path with
        // app version query parameters.
        ctl.newIntent(Intent().putExtra("login", true))
        assertEquals("GV", m.vis(R.id.mRviewTopPopMain, R.id.li_tab_bar))
        assertTrue(shadowOf(m.web(R.id.mWebViewPenSalong)).lastLoadedUrl.contains("/pensalon/all?appVer=1.0.6&"))
        // The logout extra brings the main WebView back and hides PenSalong.
        ctl.newIntent(Intent().putExtra("logout", true))
        assertEquals("VG", m.vis(R.id.mWebViewMain, R.id.mWebViewPenSalong))
    }
}
