package com.quavolio.story24

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.activity.PopWebActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * The host's part of a start, as the system does it on a device: creates MainActivity, shows its
 * window (Robolectric leaves the app's window hidden, which keeps the intro GIF from playing) and
 * lets time pass until the intro has played and hidden.
 */
object AppHost {
    fun start(intent: Intent? = null): ActivityController<MainActivity> {
        // The system starts the manifest's providers with the process; androidx.startup's starts ProcessLifecycleOwner.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.quavolio.story24.androidx-startup")?.close()
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val root = controller.get().window.decorView.parent
        ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        val intro = controller.get().findViewById<ImageView>(R.id.iv_intro)
        val end = System.currentTimeMillis() + 30000
        while (intro.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            idle(100)
            Thread.sleep(10)
        }
        return controller
    }

    /** The popup screen opened on [url], as MainActivity opens it. */
    fun startPop(url: String = "https://stories.bookshop.example/story/1"): PopWebActivity =
        Robolectric.buildActivity(PopWebActivity::class.java, Intent().putExtra("redirectUrl", url)).setup().get()

    /** Runs the main looper, letting [millis] of app time pass. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}
