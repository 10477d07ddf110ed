/*
 * Robolectric tests of incoming push messages against a StubServer started once for the class.
 * deliver packs a message as the push service would and runs PushService on it. The tests then
 * check the posted notification, the screen its tap or a foreground message opens, and the read
 * report BelnoVexManager records. They also check the field parsing of BelnoVexData and
 * PushManager.PushInfo.
 */
package com.quavolio.story24

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.belnovex.android.BelnoVexManager
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.activity.PopWebActivity
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.push.BelnoVexData
import com.quavolio.story24.push.PushManager
import com.quavolio.story24.push.PushService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val push get() = BelnoVexManager.getInstance(app)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val link = "https://stories.bookshop.example/story/7"

    /** A push message as the push service hands it to PushService (the bundle keys of BelnoVexData). */
    private fun deliver(msgTag: String, img: String) {
        // Keys carry the data. prefix that BelnoVexData.parse reads; img "1" asks for the picture
        // at imgUrl, whose w=80 matches the width notificationAndItsTap expects.
        val data = Bundle().apply {
            putString("data.msgTag", msgTag)
            putString("data.code", "T")
            putString("data.labelCode", "L1")
            putString("data.title", "New story")
            // Plus signs and percent escapes, which parse URL-decodes into the text
            // notificationAndItsTap asserts.
            putString("data.message", "A+new+story+%EC%98%A4%EB%8A%98")
            putString("data.weblink", link)
            putString("data.img", img)
            putString("data.imgUrl", System.getProperty("story24.shopApiUrl") + "/images/story7.png?w=80&h=40")
        }
        // create then startCommand with flags 0 and start id 1 run onCreate and onStartCommand
        // synchronously on the test thread.
        Robolectric.buildService(PushService::class.java, Intent().putExtras(data)).create().startCommand(0, 1)
    }

    /**
     * Dequeues started activities until one carries the WebView URL extra, skipping the others;
     * the sequence ends when nothing is left, and first then throws NoSuchElementException.
     */
    private fun nextStartedWithUrl(): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.hasExtra(Constants.EXTRA_KEY_WEBVIEW_URL) }

    /** A message posts a notification with its picture; its tap opens the main screen, which reports it read and pops its page. */
    @Test
    fun notificationAndItsTap() {
        deliver("m-1", img = "1")
        val n = shadowOf(notifications).allNotifications.single()
        assertEquals("New story", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new story 오늘", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(80, n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!.width)

        // The tap's started activity is read from the application's shadow, not from an activity.
        n.contentIntent.send()
        val tap = nextStartedWithUrl()
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // Starting main with the tap intent is enough for it to file one read report for the
        // message and start a popup on its weblink.
        val main = AppHost.start(tap).get()
        assertEquals("m-1", push.readReports.single().getString("msgTag"))
        val pop = shadowOf(main).nextStartedActivity
        assertEquals(PopWebActivity::class.java.name, pop.component?.className)
        assertEquals(link, pop.getStringExtra("redirectUrl"))
    }

    /** initPush registers the device, channel, receiver and service; in the foreground a message opens its page at once. */
    @Test
    fun foregroundMessageOpensAtOnce() {
        val main = AppHost.start()
        assertTrue(push.isDeviceRegistered)
        assertNotNull(notifications.getNotificationChannel(PushService.channelId))
        assertEquals(PushService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        deliver("m-2", img = "0")
        AppHost.idle()
        val open = nextStartedWithUrl()
        assertEquals(MainActivity::class.java.name, open.component?.className)
        // newIntent hands the message intent to the running main instance, so the read report and
        // the popup come from its onNewIntent path.
        main.newIntent(open)
        assertEquals("m-2", push.readReports.single().getString("msgTag"))
        assertEquals(link, shadowOf(main.get()).nextStartedActivity.getStringExtra("redirectUrl"))
    }

    /** Missing keys give "", only the message is URL-decoded (a bad escape throws), and only img "1" has a picture. */
    @Test
    fun belnoVexDataParse() {
        val d = BelnoVexData.parse(Bundle().apply {
            putString("data.message", "50%25+off")
            // The key is cgcolor, yet the value lands in bgColor.
            putString("data.cgcolor", "#ffffff")
            putString("data.weblink", "a+b")
            putString("data.img", "Y")
        })
        assertEquals("50% off", d.message)
        assertEquals("#ffffff", d.bgColor)
        assertEquals("a+b", d.webLink)
        assertEquals("", d.title)
        assertFalse(d.hasImg())
        assertTrue(BelnoVexData.parse(Bundle().apply { putString("data.img", "1") }).hasImg())
        // A lone % with no two hex digits after it is an invalid escape, and URL decoding rejects
        // it with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { BelnoVexData.parse(Bundle().apply { putString("data.message", "100%") }) }
    }

    /** Location, grade and gender codes name their tags; codes out of range give none, non-numeric ones throw. */
    @Test
    fun pushInfoCodes() {
        // After the id come the location, grade and gender codes and a fifth value. The codes are
        // two-digit strings read as numbers, so 17 still names a place, while 99, grade 05 or 00,
        // and gender Q name nothing.
        val info = PushManager.PushInfo("id", "03", "02", "F", "1980")
        assertEquals(listOf("대구광역시", "로얄회원", "여자"), listOf(info.location, info.grade, info.gender))
        assertEquals("세종", PushManager.PushInfo("id", "17", "04", "X", "").location)
        val out = PushManager.PushInfo("id", "99", "05", "Q", "")
        assertEquals(listOf(null, null, null), listOf(out.location, out.grade, out.gender))
        assertNull(PushManager.PushInfo("id", "00", "00", "M", "").grade)
        assertThrows(NumberFormatException::class.java) { PushManager.PushInfo("id", "xx", "01", "M", "").location }
    }
}
