/*
 * Starts the app's activity under Robolectric, prints the tree of visible views with their
 * resource names and texts, lists the URL each of five tab WebViews last loaded, then draws the
 * window into target/screen.png.
 */
package com.quavolio.story24

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): opens the app under Robolectric as a user would, prints what the
 * screen shows and the URL each tab's WebView loaded, and writes target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.start().get()
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: visible views")
        printViews(root, "  ")
        println("== tabs")
        for (name in listOf("mWebViewMain", "mWebViewStoryOn", "mWebViewHZ", "mWebViewPenSalong", "mWebViewLocker")) {
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            println("  $name -> ${shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl}")
        }
        // Bitmap.createBitmap throws on a zero width or height, so a window not yet laid out still
        // gives a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream(File("target/screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window written to target/screen.png")
    }

    private fun printViews(view: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only ids whose top byte is 0x7f (app resources) or 0x01 (framework resources) have an
        // entry name; View.NO_ID is -1, and -1 ushr 24 = 0xff, so it prints no name.
        val name = if (view.id ushr 24 == 0x7f || view.id ushr 24 == 0x01) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $name$text")
        // WebView children are not walked.
        if (view is ViewGroup && view !is WebView) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
