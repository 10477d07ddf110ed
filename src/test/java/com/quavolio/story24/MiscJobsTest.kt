/*
 * Robolectric tests for the app's helper jobs: offline dialogs and online checks, PDF download and
 * opening, the exit popup, the biometric prompt, the family login handoff, and the Kakao SDK
 * callback and logger. A StubServer in the companion starts the first time it is used and serves
 * files that tests PUT into it, so downloads and image loads go over real HTTP. The network helper
 * switches the shadow ConnectivityManager between connected and disconnected for wifi and mobile
 * together. Each test builds its screen through AppHost and then drives clicks and WebViewClient
 * callbacks directly. Where the code under test posts work to the main looper, the tests idle it
 * before checking the outcome.
 */
package com.quavolio.story24

import android.app.*
import android.content.*
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.net.*
import android.provider.Settings
import android.view.*
import android.webkit.*
import android.widget.*
import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.network.ApiCallback
import com.kakao.sdk.common.network.ApiLogger
import com.quavolio.appstore.familylogin.FamilyLogin
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.customUi.dialog.DialogExitPopup
import com.quavolio.story24.customUi.dialog.DialogNetworkNotAvailable
import com.quavolio.story24.utils.*
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import retrofit2.Call
import retrofit2.Response
import stubserver.StubServer
import java.io.*
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MiscJobsTest {
    companion object {
        /**
         * Starts on first access and is then shared by every test in the class, because it lives
         * in the companion object.
         */
        val server: StubServer by lazy { StubServer.start() }

        /** Stores [data] on the stub server's file store and gives its URL. */
        fun upload(name: String, type: String, data: ByteArray): String {
            // The returned URL is both the upload target and the download address, so a test can
            // read the same bytes back with a GET.
            val url = server.baseUrl() + "/files/" + name
            (URL(url).openConnection() as HttpURLConnection).run {
                requestMethod = "PUT"; doOutput = true; setRequestProperty("Content-Type", type)
                outputStream.use { it.write(data) }
                // Checking for 201 inside the helper stops the test at a failed store, before any
                // code under test can ask for a file that is not there.
                assertEquals(201, responseCode)
            }
            return url
        }
    }

    /**
     * A getter rather than a stored value, so each access fetches the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Wifi and mobile get the same state, so a check of either type sees the network as off or on.
     */
    private fun network(activity: Activity, on: Boolean) {
        val cm = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val state = if (on) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE))
            // The arguments are detailed state, type, subtype 0, available true and connected
            // equal to on. When on is false, each network is still reported as available but not
            // connected.
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(state, type, 0, true, on))
    }

    @Test
    fun offlinePageShowsFullScreenDialogAndRetry() {
        val activity = AppHost.start().get()
        val web = activity.getCurrentWebView()
        // The network goes off before the page finishes, so onPageFinished finds no connection and
        // opens the full-screen DialogNetworkNotAvailable.
        network(activity, false)
        shadowOf(web).webViewClient.onPageFinished(web, "$STORY_SITE/story?p=2")
        val dialog = ShadowDialog.getLatestDialog() as DialogNetworkNotAvailable
        val retry = dialog.findViewById<View>(R.id.btn_submit)
        // This first retry happens while still offline, so the dialog stays up and only the
        // dialog_wireless_alert2 toast appears.
        retry.performClick()
        assertEquals(activity.getString(R.string.dialog_wireless_alert2), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        network(activity, true)
        // After the network is back, retry reloads the page that failed (p=2) and dismisses the
        // dialog.
        retry.performClick()
        assertEquals("$STORY_SITE/story?p=2", shadowOf(web).lastLoadedUrl)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun onlineChecksAndBasicAlert() {
        val activity = AppHost.startPop()
        val web = WebView(activity)
        // The shadow network starts out connected, so this check returns true and shows nothing.
        // Once offline it returns false and shows the dialog_wireless_alert message.
        assertTrue(showAlertOnlineCheck2(activity))
        network(activity, false)
        assertFalse(showAlertOnlineCheck2(activity))
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.dialog_wireless_alert), shadowOf(alert).message)
        // The negative button leads to system settings. Idling lets the click's handling run
        // before the started intent is read.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.idle()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The four-argument form with false returns false too, but shows the
        // dialog_wireless_alert2 message instead.
        assertFalse(showAlertOnlineCheck(activity, "$STORY_SITE/locker", web, false))
        assertEquals(activity.getString(R.string.dialog_wireless_alert2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // CommonLogic's form retries: it loads the page once back online
        assertFalse(CommonLogic.instance.showAlertOnlineCheck(activity, "$STORY_SITE/locker", web))
        network(activity, true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Moves the looper 600 ms ahead so that a delayed reload started by the button has run
        // before lastLoadedUrl is read.
        AppHost.idle(600)
        assertEquals("$STORY_SITE/locker", shadowOf(web).lastLoadedUrl)
        // a later check for another WebView's page retries that page
        network(activity, false)
        val other = WebView(activity)
        assertFalse(CommonLogic.instance.showAlertOnlineCheck(activity, "$STORY_SITE/hertz", other))
        network(activity, true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle(600)
        assertEquals("$STORY_SITE/hertz", shadowOf(other).lastLoadedUrl)
        // after the first screen closes, a check from a second screen shows its alert on the second
        activity.finish()
        val second = AppHost.startPop()
        network(second, false)
        assertFalse(CommonLogic.instance.showAlertOnlineCheck(second, "$STORY_SITE/hertz", WebView(second)))
        assertSame(second, (ShadowAlertDialog.getLatestAlertDialog().context as ContextWrapper).baseContext)
        // Called with the finished first activity. The false flag is expected to make the alert
        // non-cancelable, and its positive button dismisses it.
        showAlertBasic(activity, "제목", "본문", false)
        val basic = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("본문", shadowOf(basic).message)
        assertFalse(shadowOf(basic).isCancelable)
        basic.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertFalse(basic.isShowing)
    }

    /** With a PDF reader: the file is downloaded under its own name and opened through the FileProvider; else the viewer URL. */
    @Test
    fun pdfDownloadedAndOpened() {
        // A minimal PDF body is enough, since the test only compares bytes and never renders them.
        val pdf = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".toByteArray()
        val url = upload("guide.pdf", "application/pdf", pdf)
        val activity = AppHost.startPop()
        // Registering a VIEW handler for application/pdf makes showPDFUrl take the reader path.
        // The handler is removed near the end to reach the viewer fallback.
        val reader = installApp("PdfReader", IntentFilter(Intent.ACTION_VIEW).apply { addDataType("application/pdf") })
        PDFTools.showPDFUrl(activity, url)
        // the system's DownloadManager fetches the file and reports its completion
        val dm = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val id = lastDownloadId()
        val request = shadowOf(dm.getRequest(id))
        assertEquals(Uri.parse(url), request.uri)
        // The shadow DownloadManager fetches nothing. So the test copies the served bytes to the
        // request's destination itself and marks the request successful.
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // delivered as on a device, with the context that registered the receiver (Robolectric passes another)
        shadowOf(app).registeredReceivers.single { it.broadcastReceiver.javaClass.name.startsWith(PDFTools::class.java.name) }
            .broadcastReceiver.onReceive(activity, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // After the completion broadcast, the file opens through the FileProvider URI built from
        // the downloads path and the name guide.pdf. The content resolver must return the exact
        // uploaded bytes.
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", open.action to open.type)
        assertEquals("content://com.quavolio.story24.fileprovider/downloads/guide.pdf", open.dataString)
        assertArrayEquals(pdf, activity.contentResolver.openInputStream(open.data!!)!!.readBytes())
        // saved once: the next request opens it without a download
        PDFTools.showPDFUrl(activity, url)
        // An unchanged id means no new DownloadManager request was queued for a file already
        // saved.
        assertEquals(id, lastDownloadId())
        assertEquals(open.data, shadowOf(activity).nextStartedActivity.data)
        // served with no file name (no header, or one without filename=): each URL gets its own name
        server.http().createContext("/t/plain/") { ex -> StubServer.send(ex, 200, "application/pdf", pdf) }
        server.http().createContext("/t/inline/") { ex -> ex.responseHeaders.set("Content-Disposition", "inline"); StubServer.send(ex, 200, "application/pdf", pdf) }
        for (path in listOf("/t/plain/a.pdf", "/t/plain/b.pdf", "/t/inline/c.pdf")) {
            val before = lastDownloadId()
            PDFTools.showPDFUrl(activity, server.baseUrl() + path)
            // The path is the assertion message, so a failure names the URL whose request did not
            // queue a new download.
            assertNotEquals(path, before, lastDownloadId())
            // Each destination gets the PDF bytes, as a finished download would leave them, before
            // the next URL is tried.
            File(shadowOf(dm.getRequest(lastDownloadId())).destination.path!!).writeBytes(pdf)
        }
        val downloads = lastDownloadId()
        PDFTools.showPDFUrl(activity, "http://127.0.0.1:9/x.pdf") // the header request fails: nothing to download
        assertEquals(downloads, lastDownloadId())
        shadowOf(app.packageManager).removeActivity(reader)
        // With no reader installed, an AppCompat AlertDialog asks first. Its positive button opens
        // the viewer URL with the file URL passed through Uri.encode, as type text/html.
        PDFTools.showPDFUrl(activity, url)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals("http://drive.google.com/viewer?url=" + Uri.encode(url) to "text/html", viewer.dataString to viewer.type)
    }

    @Test
    fun exitPopupShowsEventImageAndHandsLinkToScreen() {
        // An 8x8 bitmap compressed to PNG gives the popup a real, decodable image to load from the
        // stub server.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val imageUrl = upload("event.png", "image/png", png.toByteArray())
        val activity = AppHost.start().get()
        val dialog = DialogExitPopup(activity).apply { setData(arrayListOf(imageUrl)); setExitPopupListener(activity) }
        dialog.dialogShow()
        val image = dialog.findViewById<ImageView>(R.id.ivEventPopup)
        val end = System.currentTimeMillis() + 10000
        // The image arrives asynchronously. The loop idles the looper and sleeps until a drawable
        // appears or 10 seconds pass, and the assertion below reports a timeout.
        while (image.drawable == null && System.currentTimeMillis() < end) { AppHost.idle(50); Thread.sleep(20) }
        assertTrue(image.drawable != null)
        // Cancel only dismisses the popup. The host activity must keep running.
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing || activity.isFinishing)
        dialog.dialogShow()
        // With no links set, a tap on the image dismisses the popup and loads
        // Constants.URL_HOME_APPNAME into the current WebView.
        dialog.findViewById<View>(R.id.ivEventPopup).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(Constants.URL_HOME_APPNAME, shadowOf(activity.getCurrentWebView()).lastLoadedUrl)
        // with links beside the images, the shown image's link opens
        dialog.setData(arrayListOf(imageUrl), arrayListOf("$STORY_SITE/event/3"))
        dialog.dialogShow()
        dialog.findViewById<View>(R.id.ivEventPopup).performClick()
        assertEquals("$STORY_SITE/event/3", shadowOf(activity.getCurrentWebView()).lastLoadedUrl)
        dialog.dialogShow()
        // The submit button finishes the host activity, which ends the app's main screen.
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(activity.isFinishing)
        val popup = AppHost.startPop()
        // On the pop screen, the same tap loads the home URL into that screen's mWebViewPop
        // instead.
        DialogExitPopup(popup).apply { setExitPopupListener(popup); dialogShow() }.findViewById<View>(R.id.ivEventPopup).performClick()
        assertEquals(Constants.URL_HOME_APPNAME, shadowOf(popup.findViewById<WebView>(R.id.mWebViewPop)).lastLoadedUrl)
    }

    @Test
    fun fingerPrintPromptAnswersThroughCallback() {
        val activity = AppHost.start().get()
        // Making the shadow BiometricManager report that authentication is possible lets
        // runFingerPrint show its availability toast and then the prompt.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        activity.runFingerPrint()
        assertEquals("기기에 생체 인증 사용 가능 ", ShadowToast.getTextOfLatestToast())
        // Each 500 ms idle lets the prompt or its callback run before the next shadow action. Each
        // outcome is read from the latest toast.
        AppHost.idle(500)
        ShadowBiometricPrompt.failCurrentSessionOnce()
        AppHost.idle(500)
        assertEquals("Fail", ShadowToast.getTextOfLatestToast())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        AppHost.idle(500)
        // The toast text is passed as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Succ :: "))
    }

    @Test
    fun familyLoginIntentsUserCookiesAndReceiver() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // checkActivities(true) makes starting an intent that nothing resolves fail. That is why a
        // browser and the login app are installed before each request.
        shadowOf(app).checkActivities(true)
        installApp("Browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        FamilyLogin.requestLogin(activity, FamilyLoginManager.REQUEST_CODE_LOGIN)
        // Without an app that handles the login action, requestLogin opens appstore_down_url in
        // the browser instead.
        assertEquals(Uri.parse(activity.getString(R.string.appstore_down_url)), shadowOf(activity).nextStartedActivity.data)
        for (action in listOf(R.string.action_login, R.string.action_logout)) installApp("Login", IntentFilter(activity.getString(action)))
        // Once the login and logout actions resolve, login starts for result with the package name
        // and create_if_need taken from the third argument.
        FamilyLogin.requestLogin(activity, FamilyLoginManager.REQUEST_CODE_LOGIN, true)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(activity.getString(R.string.action_login) to FamilyLoginManager.REQUEST_CODE_LOGIN, asked.intent.action to asked.requestCode)
        assertEquals(activity.packageName to true, asked.intent.getStringExtra("package_name") to asked.intent.getBooleanExtra("create_if_need", false))
        FamilyLogin.requestLogout(activity, FamilyLoginManager.REQUEST_CODE_LOGOUT)
        assertEquals(activity.getString(R.string.action_logout), shadowOf(activity).nextStartedActivityForResult.intent.action)
        // the login app's answer
        val answer = Intent().putExtra("id", "reader01").putExtra("device_id", "dev-9").putExtra("user_number", "1234")
            .putExtra("access_token", "tok").putExtra("cookies", "[\"FSID=f1; domain=.bookshop.example\", \"\"]")
        // An empty access_token is enough to make parseLoginIntent return null.
        assertNull(FamilyLogin.parseLoginIntent(Intent(answer).putExtra("access_token", "")))
        val user = FamilyLogin.parseLoginIntent(answer)!!
        assertEquals(listOf("reader01", "dev-9", "1234", "tok"), listOf(user.id, user.deviceId, user.userNumber, user.authToken))
        FamilyLoginManager(activity).apply { setFamilyUser(user); addCookieManager() }
        // The same cookie must be readable for both the https and http forms of the wildcard host.
        for (url in listOf("https://*.bookshop.example", "http://*.bookshop.example"))
            assertEquals("FSID=f1", CookieManager.getInstance().getCookie(url))
        // The broadcast carries the login answer plus cause 1. The receiver logs the reason and
        // the user, with the fields after the device id elided.
        activity.sendBroadcast(Intent(FamilyLogin.ACTION_FAMILY_USER_CHANGED).putExtras(answer).putExtra("cause", 1))
        AppHost.idle()
        assertTrue(ShadowLog.getLogsForTag("FamilyChangedReceiver").any { it.msg == "reason=1, FamilyUser(reader01,dev-9,...)" })
    }

    @Test
    fun kakaoApiCallbackAndLogger() {
        // Holds the model and error from the most recent onComplete.
        var got: Pair<String?, Throwable?>? = null
        val callback = object : ApiCallback<String>() {
            override fun onComplete(model: String?, error: Throwable?) { got = model to error }
        }
        @Suppress("UNCHECKED_CAST")
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<String>
        callback.onResponse(call, Response.success("{\"id\":7}"))
        assertEquals("{\"id\":7}" to null, got)
        // An error body with code -401 and a msg should become an ApiError: status 401, reason
        // Unknown, response code -401, and message taken from msg.
        val body = ResponseBody.create(MediaType.get("application/json"), "{\"code\":-401,\"msg\":\"token expired\"}")
        callback.onResponse(call, Response.error(401, body))
        val error = got!!.second as ApiError
        assertEquals(listOf<Any>(401, ApiErrorCause.Unknown, -401, "token expired"), listOf(error.statusCode, error.reason, error.response.code, error.message!!))
        // When the IOException's cause is an ApiError, onFailure must hand that same instance on,
        // not a new wrapper.
        callback.onFailure(call, IOException("wrapped", error))
        assertSame(error, got!!.second)
        // The logger writes each line unchanged under the KakaoSdk tag.
        ApiLogger().log("--> GET /v2/user/me")
        assertTrue(ShadowLog.getLogsForTag("KakaoSdk").any { it.msg == "--> GET /v2/user/me" })
    }
}
