package com.quavolio.story24

import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.quavolio.story24.api.ApiCommon
import com.quavolio.story24.api.ApiConstants
import com.quavolio.story24.api.ApiProduct
import com.quavolio.story24.api.ApiXmlHelper
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.customUi.dialog.DialogCustom
import com.quavolio.story24.data.DataCommonType
import com.quavolio.story24.utils.CommonLogic
import com.quavolio.story24.utils.VersionChecker
import com.quavolio.story24.utils.VersionCheckerListener
import org.json.JSONException
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import stubserver.ShopApiHandler
import stubserver.StubServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
class ShopApiTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() {
            server = StubServer.start()
            // Two test pages: a redirect without a Location and an echo of the cookie it is sent.
            server.http().createContext("/t/nowhere") { ex -> StubServer.send(ex, 302, "text/plain", "") }
            server.http().createContext("/t/echo") { ex ->
                StubServer.send(ex, 200, "text/plain", "cookie=" + ex.requestHeaders.getFirst("Cookie") + "\nend")
            }
        }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The marketing consent dialog's accept sets the delivery-report code for the member, its decline unsets it; the toast tells the choice. */
    @Test
    fun marketingConsentDialogAndToast() {
        val activity = AppHost.start().get()
        CommonLogic.memNo = "1001"
        DialogCustom(activity, 0).dialogMarketingPushShow("Y")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.btn_submit).performClick()
        assertFalse(dialog.isShowing)
        ShareTest.await("NotiUsedSet reached the server") { ShopApiHandler.NOTI_USED["1001"]?.contains("10") == true }
        DialogCustom(activity, 0).dialogMarketingPushShow("Y")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_cancel).performClick()
        ShareTest.await("NotiUsedUnSet reached the server") { ShopApiHandler.NOTI_USED["1001"]?.isEmpty() == true }
        CommonLogic.memNo = null

        CommonLogic.instance.showToastForMarketingPush(activity, false)
        val lines = ShadowToast.getTextOfLatestToast().lines()
        assertEquals(activity.getString(R.string.msg_marketing_alert1), lines[0])
        assertTrue(lines[2].matches(Regex(".*\\d{4}년.*")))
        assertEquals(activity.getString(R.string.msg_marketing_alert4_2), lines[3])
    }

    /** NotiUsedSet / NotiUsedUnSet give the server's XML reply as MsgReturn; no server gives null. */
    @Test
    fun notiUsedSetAndUnset() {
        val set = ApiProduct.NotiUsedSet("2002", "10")!!
        assertEquals("0", set.errorCode)
        assertEquals("set", set.message)
        assertEquals("unset", ApiProduct.NotiUsedUnSet("2002", "10")!!.message)
        assertEquals("not set", ApiProduct.NotiUsedUnSet("2002", "10")!!.message)
        assertEquals(emptySet<String>(), ShopApiHandler.NOTI_USED["2002"])
        assertEquals("1", ApiProduct.NotiUsedSet("", "10")!!.errorCode)
        withShopUrl("http://127.0.0.1:9/shop") { assertNull(ApiProduct.NotiUsedSet("2002", "10")) }
    }

    /** InsertProduct posts the form with the cookie and GetStatus reads the product back. */
    @Test
    fun insertProductAndGetStatus() {
        val inserted = ApiProduct.InsertProduct("name=Moon+book&price=9000", "ServiceCookies=abc")!!
        assertTrue(inserted.toString(), inserted.flag)
        assertEquals("WAIT", inserted.arg2)
        assertEquals("9000", ShopApiHandler.PRODUCTS[inserted.arg1]!!["price"])
        val status = ApiProduct.GetStatus("id=${inserted.arg1}")!!
        assertEquals("WAIT", status.msg)
        assertEquals("Moon book", status.arg2)
        assertFalse(ApiProduct.GetStatus("id=P999")!!.flag)
        assertEquals("login required", ApiProduct.InsertProduct("name=x", "")!!.msg)
    }

    /** SaveUploadFile sends the file as multipart and returns the reply's second field, the stored name. */
    @Test
    fun saveUploadFile() {
        val file = File(app.cacheDir, "cover.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 13, 10, 45, 45, 4)) }
        assertEquals("cover.jpg", ApiProduct.SaveUploadFile(file.path))
        assertEquals(file.readBytes().toList(), ShopApiHandler.UPLOADS["cover.jpg"]!!.toList())
        assertEquals("empty file missing.jpg", ApiProduct.SaveUploadFile(File(app.cacheDir, "missing.jpg").path))
    }

    /** GetLatestVersion reads GetAppVersion.aspx; IsNewVersion compares it with the installed 1.0.6. */
    @Test
    fun latestVersionFromShop() {
        assertEquals("1.0.7", ApiCommon.GetLatestVersion(app))
        assertTrue(ApiCommon.IsNewVersion(app))
        withShopUrl("http://127.0.0.1:9/shop") { assertFalse(ApiCommon.IsNewVersion(app)) }
        server.http().createContext("/t/ten/GetAppVersion.aspx") { ex -> StubServer.send(ex, 200, "text/plain", "1.0.10") }
        withShopUrl(server.baseUrl() + "/t/ten") { assertTrue(ApiCommon.IsNewVersion(app)) } // 10 after 9, as numbers
    }

    /** The store page's version reaches the latestVer parameter of every tab's first load; no version reports onError. */
    @Test
    fun storeVersionReachesTabs() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }   // the check finishes before the intro does
        val activity = AppHost.start().get()
        for (id in listOf(R.id.mWebViewMain, R.id.mWebViewHZ, R.id.mWebViewLocker)) {
            val url = org.robolectric.Shadows.shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl
            assertEquals(url, "1.0.7", Uri.parse(url).getQueryParameter("latestVer"))
        }
        var result = ""
        VersionChecker("com.example.unknown", object : VersionCheckerListener {
            override fun onComplete(version: String) { result = version }
            override fun onError() { result = "error" }
        }).execute()
        AppHost.idle()
        assertEquals("error", result)
    }

    /** getDocumentByPost posts XML and parses the XML reply. */
    @Test
    fun documentByPost() {
        val doc = ApiXmlHelper.getDocumentByPost(ApiConstants.URL_SET_APP_INSTALLATION + "?memno=3003&appver=1.0.6", "<Install/>")!!
        assertEquals("registered", ApiCommon.createMsgReturn(doc)!!.message)
        assertEquals("POST", ShopApiHandler.REQUESTS.last { it["memno"] == "3003" }["method"])
    }

    /** XML to map: lower-cased names, empty elements left out, mixed text joined; JSON and HTML errors give null. */
    @Test
    fun xmlAndJsonParsing() {
        val xml = "<R><ErrorCode>7</ErrorCode><Empty/><Message>a<b>x</b>c</Message></R>"
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
        assertEquals(mapOf("errorcode" to "7", "message" to "ac"), ApiXmlHelper.nodeListToMap(doc.documentElement.childNodes))
        assertNull(ApiCommon.createMsgReturn(null))
        val empty = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse("<R/>".byteInputStream())
        assertNull(ApiCommon.createMsgReturn(empty)!!.errorCode)

        assertNull(ApiXmlHelper.getJSONObject(ApiConstants.URL_APP_VERSION + "?id=" + app.packageName, null, null))
        assertNull(ApiXmlHelper.getJSONObject(ApiConstants.URL_PREFIX + "/none", null, "a=1"))
        assertNull(ApiXmlHelper.getHtml(ApiConstants.URL_APP_VERSION + "?id=none"))
    }

    /** getHtml follows a redirect with the cookies it set (each up to its ';'); a redirect without Location fails. */
    @Test
    fun redirects() {
        // A raw reply: the JDK's HttpServer would send the header as "Set-cookie", which the JDK's client keys apart.
        val moved = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread {
            moved.accept().use { c ->
                val reader = c.getInputStream().bufferedReader()
                while (!reader.readLine().isNullOrEmpty()) { }
                c.getOutputStream().write(("HTTP/1.1 302 Found\r\nSet-Cookie: a=1; Path=/\r\nSet-Cookie: b=2\r\n" +
                    "Location: ${server.baseUrl()}/t/echo\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").toByteArray())
            }
        }
        assertEquals("cookie=a=1;b=2end", ApiXmlHelper.getHtml("http://127.0.0.1:${moved.localPort}/moved"))
        moved.close()
        assertNull(ApiXmlHelper.getHtml(server.baseUrl() + "/t/nowhere"))
    }

    /** JsonMsg needs all four keys (a null object clears the args and throws); MsgReturn reads lower-case keys. */
    @Test
    fun dataCommonType() {
        val msg = DataCommonType.JsonMsg()
        msg.CreateObject(JSONObject("""{"Flag":true,"Msg":"ok","Arg1":"1","Arg2":"2"}"""))
        assertEquals("Flag = true \nMsg = ok \nArg1 = 1 \nArg2 = 2 \n", msg.toString())
        assertThrows(NullPointerException::class.java) { msg.CreateObject(null) }
        assertNull(msg.arg1)
        assertTrue(msg.flag)
        assertThrows(JSONException::class.java) { msg.CreateObject(JSONObject("""{"Flag":false,"Arg1":"1","Arg2":"2"}""")) }
        assertFalse(msg.flag)
        val mr = DataCommonType.MsgReturn()
        mr.loadFromMap(hashMapOf("errorcode" to "0", "Message" to "m"))
        assertEquals("0", mr.errorCode)
        assertNull(mr.message)
    }

    private fun withShopUrl(url: String, block: () -> Unit) {
        val old = System.getProperty("story24.shopApiUrl")
        System.setProperty("story24.shopApiUrl", url)
        try { block() } finally { System.setProperty("story24.shopApiUrl", old) }
    }
}
