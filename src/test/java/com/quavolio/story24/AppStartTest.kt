package com.quavolio.story24

import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.core.Story24Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** Started as a user would, the intro plays once and hides, and every tab loads its base URL, blocking http scripts. */
    @Test
    fun startShowsIntroThenLoadsEachTab() {
        val activity = AppHost.start().get()
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_intro).visibility)
        val tabs = mapOf(R.id.mWebViewMain to "/story", R.id.mWebViewStoryOn to "/channel", R.id.mWebViewHZ to "/hertz",
            R.id.mWebViewPenSalong to "/pensalon/all", R.id.mWebViewLocker to "/locker")
        for ((id, path) in tabs) {
            val web = shadowOf(activity.findViewById<WebView>(id))
            val uri = Uri.parse(web.lastLoadedUrl)
            assertEquals(web.lastLoadedUrl, path, uri.path)
            assertEquals("aos", uri.getQueryParameter("checkOs"))
            assertEquals("1.0.6", uri.getQueryParameter("appVer"))
            assertEquals(activity.packageName, uri.getQueryParameter("clientId"))
            assertEquals("aos", web.lastAdditionalHttpHeaders["checkOs"])
            assertTrue(web.lastAdditionalHttpHeaders.containsKey("ServiceCookies"))
            // an https page may show http images, never run http scripts
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.findViewById<WebView>(id).settings.mixedContentMode)
        }
    }

    /** The start sets the server URLs (live, as isDev is false) that the exit popup and the shop API read. */
    @Test
    fun startSetsTheServerUrls() {
        AppHost.start()
        assertEquals("http://m.bookshop.example/?appname=ANDROIDPHONESTORY24", Constants.URL_HOME_APPNAME)
    }

    @Test
    fun applicationContextIsReachableAfterTheStart() {
        AppHost.start()
        assertSame(RuntimeEnvironment.getApplication(), Story24Application.context())
    }
}
