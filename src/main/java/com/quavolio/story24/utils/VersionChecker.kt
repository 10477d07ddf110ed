/*
 * Fetches the store page for packageName in the background and reports the version string found
 * there. doInBackground returns the first matching element text or an empty string, and
 * onPostExecute turns that result into exactly one listener call on the main thread.
 */
package com.quavolio.story24.utils

import android.os.AsyncTask
import java.io.IOException
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class VersionChecker(val packageName: String, val listener: VersionCheckerListener) : AsyncTask<Void, Void, String>() {
    override fun doInBackground(vararg params: Void?): String {
        var newVersion = ""

        var document: Document? = null
        try {
            // The JVM system property story24.storeUrl points the store page elsewhere.
            document = Jsoup.connect(System.getProperty("story24.storeUrl", "https://play.google.com/store/apps/details") + "?id=$packageName").get()
            val elements = document!!.select(".htlgb ")
            for (element in elements) {
                val version = element.text()
                // The whole text must match, so "1.10.3" passes while "1.2.3 beta" or "100.0.0"
                // does not.
                if(Pattern.matches("^[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2}", version)) {
                    newVersion = version
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return newVersion
    }

    override fun onPostExecute(version: String?) {
        super.onPostExecute(version)

        // Both a network failure and a page with no matching text end up here.
        if (version.isNullOrEmpty()) {
            listener.onError()
        } else {
            listener.onComplete(version)
        }
    }
}
