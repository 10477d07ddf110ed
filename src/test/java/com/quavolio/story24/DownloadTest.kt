/*
 * Checks how the app's WebViews download files, and checks the Base64UrlDownloader and
 * Yes24WebViewUtil helpers. downloadsFrom drives a screen's download listener with blob, data and
 * ordinary URLs. Blob URLs load a script that calls back through the Android JavaScript interface
 * with a data URL. Data URLs are decoded into Pictures/<app_name> and media-scanned. Other URLs
 * become DownloadManager requests, read back through Robolectric's shadow. installApp and
 * lastDownloadId are top-level so other tests in the package can use them, as ChromeClientTest
 * uses installApp.
 */
package com.quavolio.story24

import android.app.*
import android.content.*
import android.net.*
import android.os.*
import android.util.Base64
import android.webkit.*
import com.quavolio.story24.webView.Base64UrlDownloader
import com.quavolio.story24.webView.Base64UrlDownloader.Base64UrlType
import com.quavolio.story24.webView.Yes24WebViewUtil
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.*
import java.util.Locale

/**
 * The site used to build the blob, data and file URLs in these tests.
 */
const val STORY_SITE = "https://stories.bookshop.example"

/** Installs an app whose activity [cls] handles [filter] (a default-category intent filter). */
fun installApp(cls: String, filter: IntentFilter) = shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
    val app = ComponentName("com.example", cls)
    addActivityIfNotPresent(app)
    // Adds the default category to the caller's filter, because resolving implicit intents matches
    // only filters with that category.
    addIntentFilterForActivity(app, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    app
}

/** The id of the latest DownloadManager request. */
fun lastDownloadId(): Long = ReflectionHelpers.getStaticField<Map<Long, *>>(ShadowDownloadManager::class.java, "requestMap").keys.max()

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    // These bytes are the image content. They are Base64-encoded without line breaks so they fit
    // in a data URL, and each saved file is compared back to them.
    private val bytes = byteArrayOf(0x89.toByte(), 80, 78, 71, 13, 10, 26, 10, 0, -1, 62, 63)
    private val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** The image saved last in Pictures/<app_name>, its media scan and toast checked. */
    private fun savedImage(activity: Activity): ByteArray {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name))
        // The saved file's name is not known in advance, so the newest file by modification time
        // is taken.
        val file = dir.listFiles()!!.maxByOrNull { it.lastModified() }!!
        assertTrue(file.name.endsWith(".png"))
        // The most recent media-scan broadcast must name this same file.
        assertEquals(Uri.fromFile(file), shadowOf(activity).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.data)
        assertEquals("이미지를 저장하였습니다.", ShadowToast.getTextOfLatestToast())
        return file.readBytes()
    }

    // Takes the request with the highest id in Robolectric's DownloadManager request map, that is,
    // the one enqueued last.
    private fun lastRequest(activity: Activity) =
        shadowOf(shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(lastDownloadId()))

    /** A user's download from [web] on the screen [activity], for each kind of URL. */
    private fun downloadsFrom(activity: Activity, web: WebView) {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        // The listener set up by the screen itself is used, not one made for the test.
        val listener = shadowOf(web).downloadListener
        // blob: the page runs the script that reads the blob and hands it to Android.getBase64FromBlobData
        listener.onDownloadStart("blob:$STORY_SITE/b1", "UA", "", "image/png", 12)
        // For a blob URL, a javascript: URL is loaded into the same WebView instead of starting a
        // download.
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:") && "'blob:$STORY_SITE/b1'" in script)
        assertTrue("Android.getBase64FromBlobData(base64data)" in script)
        (shadowOf(web).getJavascriptInterface("Android") as Base64UrlDownloader.JavaScriptInterface)
            .getBase64FromBlobData("data:image/png;base64,$b64")
        // The interface call with the data URL saves the same bytes.
        assertArrayEquals(bytes, savedImage(activity))
        // A data URL is decoded and saved directly, without any script.
        listener.onDownloadStart("data:image/png;base64,$b64", "UA", "", "image/png", 12)
        assertArrayEquals(bytes, savedImage(activity))
        // any other URL: a DownloadManager request with the page's cookies, the user agent and the name
        val url = "$STORY_SITE/files/report"
        // The cookie set for this URL must come back as the request's cookie header.
        CookieManager.getInstance().setCookie(url, "SID=s1")
        // The name is sent as a Base64 encoded word in UTF-8 and must be decoded to become the
        // request title.
        val name = Base64.encodeToString("보고서.pdf".toByteArray(), Base64.NO_WRAP)
        listener.onDownloadStart(url, "UA/9", "attachment; filename=\"=?UTF-8?B?$name?=\"", "application/pdf", 9)
        val request = lastRequest(activity)
        assertEquals(listOf(Uri.parse(url), "보고서.pdf", "application/pdf"), listOf(request.uri, request.title, request.mimeType))
        assertTrue(request.requestHeaders.map { it.first to it.second }.containsAll(listOf("cookie" to "SID=s1", "User-Agent" to "UA/9")))
        assertEquals(activity.getString(R.string.start_download), ShadowToast.getTextOfLatestToast())
        // The completion broadcast here carries no download id. Idling lets the receiver run and
        // show the finish toast.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        AppHost.idle()
        assertEquals(activity.getString(R.string.finish_download), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainScreenDownloads() {
        val activity = AppHost.start().get()
        // The main screen is checked on its current tab's WebView.
        downloadsFrom(activity, activity.getCurrentWebView())
    }

    @Test
    fun popupScreenDownloads() {
        val activity = AppHost.startPop()
        // The popup screen is checked with the same download steps as the main screen.
        downloadsFrom(activity, activity.findViewById(R.id.mWebViewPop))
    }

    /** URL types, the blob script only for blob URLs, and data URLs of any image type decoded to their bytes. */
    @Test
    fun base64UrlTypesAndDecoding() {
        // The type is decided by the URL's scheme: blob, data, or anything else.
        assertEquals(Base64UrlType.Blob, Base64UrlDownloader.getBase64UrlType("blob:$STORY_SITE/x"))
        assertEquals(Base64UrlType.Data, Base64UrlDownloader.getBase64UrlType("data:image/gif;base64,R0lG"))
        assertEquals(Base64UrlType.None, Base64UrlDownloader.getBase64UrlType("$STORY_SITE/a.png"))
        // A URL that is not a blob still gets a script, one that only writes a log line.
        assertEquals("javascript: console.log('It is not a Blob URL');", Base64UrlDownloader.getBase64StringFromBlobUrl("https://x.example/a"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        // Whatever image type the data URL declares, savedImage expects a .png file holding the
        // same bytes.
        for (type in listOf("image/png", "image/jpeg", "image/gif")) {
            Base64UrlDownloader.createAndSaveImageFromBase64Url("data:$type;base64,$b64", activity)
            assertArrayEquals(type, bytes, savedImage(activity))
        }
        val locale = Locale.getDefault()
        // The save must still work when the locale's date text contains path separators. The old
        // default is restored in finally so other tests keep it.
        Locale.setDefault(Locale.JAPAN) // dates written with slashes: 2026/12/18 2:40:22
        try {
            Base64UrlDownloader.createAndSaveImageFromBase64Url("data:image/png;base64,$b64", activity)
            assertArrayEquals(bytes, savedImage(activity))
        } finally {
            Locale.setDefault(locale)
        }
    }

    /** The download's name: an encoded word in its charset, without path parts; else the default. */
    @Test
    fun fileNameFromContentDisposition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each call enqueues a request whose destination is the Downloads directory, named by the
        // request title.
        fun nameFor(cd: String?): String {
            Yes24WebViewUtil.downloadFileFromWebView(activity, "$STORY_SITE/f", "UA", cd, "application/pdf")
            val request = lastRequest(activity)
            assertTrue(request.destination.path!!.endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/" + request.title))
            return request.title.toString()
        }
        // Builds an encoded word with the name's bytes in the given charset.
        fun word(charset: String, name: String) = "=?$charset?B?" + Base64.encodeToString(name.toByteArray(charset(charset)), Base64.NO_WRAP) + "?="
        assertEquals("2024 정산.pdf", nameFor("attachment; filename=\"${word("UTF-8", "2024 정산.pdf")}\""))
        // An unquoted filename and the EUC-KR charset are decoded as well.
        assertEquals("목록.xlsx", nameFor("attachment;filename=${word("EUC-KR", "목록.xlsx")}"))
        // Path parts are dropped from the decoded name, leaving only its last segment.
        assertEquals("x.pdf", nameFor("attachment; filename=\"${word("UTF-8", "../../x.pdf")}\""))
        // A name that is only "..", a plain unencoded filename, a header without a filename, and a
        // null header all fall back to the default name.
        for (cd in listOf("attachment; filename=\"${word("UTF-8", "..")}\"", "attachment; filename=\"plain.pdf\"", "inline", null))
            assertEquals("story24.pdf", nameFor(cd))
    }
}
