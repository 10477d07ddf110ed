/*
 * Robolectric tests of sharing: sendScheme hands a sharePage scheme with JSON from shareJson to a
 * screen's WebView client. Each test then reads what its target got: the Kakao template, the
 * Facebook dialog intent or the Twitter popup intent. Other tests call ApiReqManager's share and
 * in-app requests against a StubServer started once for the class, polling with await. They also
 * check the JSON rules of SNSShareCommon and the keyword lookup of ShareType.
 */
package com.quavolio.story24

import android.Manifest
import android.app.Activity
import android.webkit.WebView
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.FeedTemplate
import com.quavolio.story24.activity.PopWebActivity
import com.quavolio.story24.api.ApiReqManager
import com.quavolio.story24.const_.Constants.ShareType
import com.quavolio.story24.utils.SNSShareCommon
import org.json.JSONException
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()

        /**
         * Polls for up to ten seconds, idling the app and sleeping briefly each round so work on
         * the main looper and elsewhere both get time; the final assert names what timed out.
         */
        fun await(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!done() && System.currentTimeMillis() < end) { AppHost.idle(50); Thread.sleep(20) }
            assertTrue(what, done())
        }
    }

    /**
     * Form encoding turns spaces into + and non-ASCII text into UTF-8 percent escapes, which the
     * Kakao test expects back decoded in the template.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    /**
     * Only type, title and the raw buttons JSON vary; description, image and link stay fixed, and
     * the title goes into the JSON unescaped.
     */
    private fun shareJson(type: String, title: String = "Night", buttons: String = "[]") =
        """{"type":"$type","contents":[{"title":"$title","description":"Short","imageUrl":"https://img.example/7.png",""" +
            """"link":"https://stories.bookshop.example/story/7"}],"buttons":$buttons}"""

    /** The page's scheme, as the WebView hands it to the screen's client. */
    private fun sendScheme(activity: Activity, webId: Int, json: String) {
        val web = activity.findViewById<WebView>(webId)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "story24://sharePage?json=$json"))
        // idle lets work started by the scheme run before the test reads its target.
        AppHost.idle(100)
    }

    /** A Kakao share scheme sends a feed template with the page's decoded title, description, image, link and buttons. */
    @Test
    fun kakaoFeedFromMainScreen() {
        val activity = AppHost.start().get()
        val buttons = """[{"title":"${enc("Read now")}","link":"${enc("https://stories.bookshop.example/story/7?a=1")}"}]"""
        // Mixed-case KakaoTalk still selects Kakao.
        sendScheme(activity, R.id.mWebViewMain, shareJson("KakaoTalk", enc("Night story 오늘"), buttons))
        val sent = KakaoLinkService.getInstance().lastTemplate as FeedTemplate
        assertEquals("Night story 오늘", sent.content.title)
        assertEquals("Short", sent.content.description)
        assertEquals("https://img.example/7.png", sent.content.imageUrl)
        assertEquals("https://stories.bookshop.example/story/7", sent.content.link.mobileWebUrl)
        // The story link goes to mobileWebUrl and, prefixed with url=, to androidExecutionParams.
        assertEquals("url=https://stories.bookshop.example/story/7", sent.content.link.androidExecutionParams)
        assertEquals("Read now", sent.buttons.single().title)
        assertEquals("https://stories.bookshop.example/story/7?a=1", sent.buttons.single().link.webUrl)
    }

    /** A Facebook share scheme opens the Facebook SDK's feed dialog with the page's data. */
    @Test
    fun facebookFeedDialogFromMainScreen() {
        // What the system does on a device: grants the normal permission and starts the SDK's init provider.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // Acquiring a client by authority creates the provider; the client is closed at once.
        app.contentResolver.acquireContentProviderClient("com.quavolio.story24.FacebookInitProvider")!!.close()
        val activity = AppHost.start().get()
        sendScheme(activity, R.id.mWebViewMain, shareJson("facebook"))
        // The dialog starts for a result, so it is read from the for-result queue.
        val dialog = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.facebook.FacebookActivity", dialog.component!!.className)
        val args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!
        assertEquals("feed", args.getString("action"))
        val params = args.getBundle("params")!!
        assertEquals("Night", params.getString("name"))
        assertEquals("Short", params.getString("description"))
        assertEquals("https://img.example/7.png", params.getString("picture"))
        assertEquals("https://stories.bookshop.example/story/7", params.getString("link"))
    }

    /** A Twitter share scheme from a popup screen opens another popup on the tweet page with the title and link. */
    @Test
    fun twitterPopupFromPopupScreen() {
        val pop = AppHost.startPop("https://stories.bookshop.example/story/7")
        sendScheme(pop, R.id.mWebViewPop, shareJson("twitter"))
        val next = shadowOf(pop).nextStartedActivity
        assertEquals(PopWebActivity::class.java.name, next.component!!.className)
        assertEquals("https://twitter.com/intent/tweet?text=Night&url=https://stories.bookshop.example/story/7",
            next.getStringExtra("redirectUrl"))
    }

    /** reqShareData and reqIapData reach their listeners with the parsed bodies for a uid, and null for an unknown uid or no server. */
    @Test
    fun shareAndInAppDataApi() {
        // got starts as Unit to mean no reply yet; a null DTO is stored as the string "null" so
        // await can tell it from no reply, and as? turns it back into null.
        fun share(uid: String): ShareDTO? {
            var got: Any = Unit
            ApiReqManager().reqShareData(object : ApiReqManager.ShareResponseListener {
                override fun reqShareRes(err: Int, shareApiVO: ShareDTO?) { got = shareApiVO ?: "null" }
            }, uid)
            await("share reply for $uid") { got != Unit }
            return got as? ShareDTO
        }
        // story-7 is the uid the stub server answers, and its body fills contents, buttons, price
        // and social.
        val share = share("story-7")!!
        assertEquals("Tonight's story", share.contents[0].title)
        assertEquals("Read", share.buttons[0].title)
        assertEquals("10800", share.price.discountPrice)
        assertEquals("3", share.social.sharedCnt)
        assertNull(share("story-404"))

        var iap: Any = Unit
        ApiReqManager().reqIapData(object : ApiReqManager.IapResponseListener {
            override fun reqIapRes(err: Int, iapApiVO: IapDTO?) { iap = iapApiVO ?: "null" }
        }, "story-7")
        await("in-app reply") { iap != Unit }
        assertEquals(listOf(IapDataDTO("story24.coin.10", 1100), IapDataDTO("story24.coin.50", 5500)), (iap as IapDTO).data)

        // Pointing the share URL property at an address with no server makes the request fail;
        // finally restores the property so later tests reach the stub server.
        val url = System.getProperty("story24.shareApiUrl")
        System.setProperty("story24.shareApiUrl", "http://127.0.0.1:9/")
        try { assertNull(share("story-7")) } finally { System.setProperty("story24.shareApiUrl", url) }
    }

    /** The share JSON: an empty or unknown type shares nothing; Kakao needs no buttons; Facebook and Twitter need every content field. */
    @Test
    fun shareJsonRules() {
        // SNSShareCommon is used directly on a popup, so its rules are tested without the WebView
        // client.
        val pop = AppHost.startPop("https://stories.bookshop.example/story/7")
        val share = SNSShareCommon(pop)
        val before = KakaoLinkService.getInstance().lastTemplate
        // An empty type, the unknown line type and a twitter share whose contents is an object all
        // share nothing and throw nothing, as the unchanged Kakao template and the empty activity
        // queue show.
        share.reqShareInfo(shareJson(""))
        share.reqShareInfo(shareJson("line"))
        share.reqShareInfo("""{"type":"twitter","contents":{"title":"T"}}""")
        assertSame(before, KakaoLinkService.getInstance().lastTemplate)
        assertNull(shadowOf(pop).nextStartedActivity)
        share.reqShareInfo(shareJson("KakaoTalk").replace(",\"buttons\":[]", "")) // no buttons: a feed without them
        assertEquals(0, (KakaoLinkService.getInstance().lastTemplate as FeedTemplate).buttons.size)
        // A twitter content without link throws JSONException, as does JSON with no type at all,
        // unlike the empty type above.
        assertThrows(JSONException::class.java) { share.reqShareInfo(shareJson("twitter").replace(""""link":""", """"url":""")) }
        assertThrows(JSONException::class.java) { share.reqShareInfo("""{"contents":[]}""") }
    }

    /** ShareType: case-insensitive substring, KakaoTalk before Facebook before Twitter, anything else NORMAL. */
    @Test
    fun shareTypeMatching() {
        assertEquals(ShareType.KAKAO, ShareType.getShareType("KAKAOTALK"))
        assertEquals(ShareType.KAKAO, ShareType.getShareType("share_kakaotalk_facebook"))
        assertEquals(ShareType.FaceBook, ShareType.getShareType("FaceBook"))
        assertEquals(ShareType.FaceBook, ShareType.getShareType("facebook-twitter"))
        assertEquals(ShareType.Twitter, ShareType.getShareType("Twitter"))
        // kakao alone gives NORMAL, so the match needs the whole kakaotalk keyword.
        for (other in listOf("kakao", "", "band")) assertEquals(ShareType.NORMAL, ShareType.getShareType(other))
    }
}
