/*
 * Runs each chrome-client check on both the main screen and the popup screen, using the WebView
 * and mChromeClient that screens() returns for each. JavaScript dialogs are answered by clicking
 * buttons on the latest AlertDialog. window.open is driven through onCreateWindow with a
 * WebViewTransport message and then closed in three ways. Fullscreen video goes through
 * onShowCustomView and onHideCustomView. The file chooser is checked through permission grants,
 * activities started for a result, and the results fed back to them.
 */
package com.quavolio.story24

import android.Manifest
import android.app.*
import android.content.*
import android.content.pm.ActivityInfo
import android.net.*
import android.os.*
import android.provider.MediaStore
import android.view.*
import android.webkit.*
import android.widget.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ChromeClientTest {
    /** Both screens, each with its page WebView and chrome client. */
    private fun screens(): List<Triple<Activity, WebView, WebChromeClient>> {
        // Both screens go through the real start, so their clients are wired as in the app.
        // AppHost.start idles until the intro has hidden.
        val main = AppHost.start().get()
        val pop = AppHost.startPop()
        return listOf(Triple(main, main.getCurrentWebView(), main.mChromeClient), Triple(pop, pop.findViewById(R.id.mWebViewPop), pop.mChromeClient))
    }

    /**
     * Clicks a button on the most recent dialog, then runs the main looper so that any work the
     * click posts finishes before the asserts.
     */
    private fun answer(which: Int) = ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick().also { AppHost.idle() }

    @Test
    fun jsAlertConfirmAndPromptAreAnswered() {
        for ((_, web, client) in screens()) {
            // The JsResult starts with no answer. The dialog button sets its result through
            // confirm or cancel.
            val alert = JsResult {}
            // A return of true means the client shows its own dialog and the page waits for the
            // result.
            assertTrue(client.onJsAlert(web, "https://p.example", "hello", alert))
            assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            answer(AlertDialog.BUTTON_POSITIVE)
            assertTrue(alert.result)
            val confirm = JsResult {}
            client.onJsConfirm(web, "https://p.example", "sure?", confirm)
            // The negative button cancels the confirm, so its result is false.
            answer(AlertDialog.BUTTON_NEGATIVE)
            assertFalse(confirm.result)
            val prompt = JsPromptResult {}
            client.onJsPrompt(web, "https://p.example", "name?", "default", prompt)
            // The prompt dialog's edit field starts with the page's default text. The test
            // replaces that text before confirming.
            val edit = ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.et_dialog_edit)
            assertEquals("default", edit.text.toString())
            edit.setText("typed by user")
            answer(AlertDialog.BUTTON_POSITIVE)
            // The client's class name is the failure message, which shows which screen failed. The
            // positive button answers with the edited text.
            assertEquals(client.javaClass.simpleName, true to "typed by user", prompt.result to prompt.stringResult)
        }
    }

    /** window.open gives a child WebView in ll_subWebViewContainer; the button, back and window.close close it. */
    @Test
    fun windowOpenShowsChildAndCloses() {
        for ((activity, web, client) in screens()) {
            // The base view is visible only while a child window exists; the container holds the
            // child WebView.
            val base = activity.findViewById<View>(R.id.ll_subWebViewBase)
            val container = activity.findViewById<LinearLayout>(R.id.ll_subWebViewContainer)
            fun open(): WebView {
                val transport = web.WebViewTransport()
                // The client puts its new WebView into the transport and returns true. The child
                // must be the container's first child.
                assertTrue(client.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
                assertSame(transport.webView, container.getChildAt(0))
                assertEquals(View.VISIBLE, base.visibility)
                return transport.webView
            }
            // Closed means the container is empty and the base view is hidden.
            fun closed() = assertEquals(0 to View.GONE, container.childCount to base.visibility)
            // Calls the key listener set on the child directly, once for each action. The listener
            // is read by reflection from View's listener info because nothing dispatches keys in
            // the test.
            fun press(child: View, key: Int, vararg actions: Int) = actions.forEach {
                ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.callInstanceMethod<Any>(child, "getListenerInfo"), "mOnKeyListener")
                    .onKey(child, key, KeyEvent(it, key))
            }
            open()
            // The title's back button closes the child window.
            activity.findViewById<View>(R.id.btn_title_prev).performClick()
            closed()
            var child = open()
            // keys other than back are the page's; a back press steps the child's history once, or closes it
            press(child, KeyEvent.KEYCODE_A, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            assertSame(child, container.getChildAt(0))
            // With history, the down and up back presses together call goBack once, so only one of
            // the two actions takes effect.
            shadowOf(child).setCanGoBack(true)
            press(child, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            assertEquals(1, shadowOf(child).goBackInvocations)
            shadowOf(child).setCanGoBack(false)
            // Without history, a single back-down press is enough to close the child window.
            press(child, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN)
            closed()
            child = open()
            // The page's window.close path closes the child just like the button and the back key.
            client.onCloseWindow(child)
            closed()
        }
    }

    @Test
    fun fullscreenVideoShownAndHidden() {
        for ((activity, _, client) in screens()) {
            val video = View(activity)
            var hidden = 0
            // The callback counts how many times the video was hidden.
            client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
            // The video is wrapped in a container added to the decor view, so its grandparent is
            // the decor view; the screen turns landscape.
            assertSame(activity.window.decorView, video.parent.parent)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
            client.onHideCustomView()
            // Hiding detaches the container, calls the callback once and releases the orientation.
            assertNull(video.parent.parent)
            assertEquals(1, hidden)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        }
    }

    /** The chooser (gallery and camera) opens after the permission check; a choice and a cancel both answer the page. */
    @Test
    fun fileChooserAnsweredOnChoiceAndCancel() {
        val app = RuntimeEnvironment.getApplication()
        // Installing a camera app lets the capture intent resolve, and creating Pictures gives the
        // photo file somewhere to go.
        installApp("Camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        for ((activity, web, client) in screens()) {
            val answers = mutableListOf<List<Uri>?>()
            @Suppress("UNCHECKED_CAST")
            fun open() = client.onShowFileChooser(web, ValueCallback<Array<Uri>?> { answers.add(it?.toList()) } as ValueCallback<Array<Uri>>, params)
            // The chooser is started for a result with request code 9; the function returns the
            // intent it was started with.
            fun chooser() = shadowOf(activity).nextStartedActivityForResult.also { assertEquals(9, it.requestCode) }.intent
            // With the camera permission denied, onShowFileChooser returns false and asks for
            // permissions that include CAMERA.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
            assertFalse(open())
            assertTrue(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            assertTrue(open())
            var intent = chooser()
            val gallery = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", gallery.action to gallery.type)
            // A result carrying data answers the page with exactly that URI.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/7")))
            assertEquals(listOf(Uri.parse("content://media/external/images/7")), answers.last())
            // the camera writes its photo file and answers without data: the file is handed over
            open()
            intent = chooser()
            // The camera capture intent is the only initial intent, and its EXTRA_OUTPUT names the
            // photo file.
            val shot = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
            // A result without data is answered with the EXTRA_OUTPUT file, compared here by path.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
            assertEquals(shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path, answers.last()!!.single().path)
            open()
            // A cancel answers null, so each of the three successful opens answered exactly once.
            shadowOf(activity).receiveResult(chooser(), Activity.RESULT_CANCELED, null)
            assertEquals(3, answers.size)
            assertNull(answers.last())
        }
    }
}
