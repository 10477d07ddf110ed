/*
 * Static WebView helpers: loading a bitmap from a URL, routing custom scheme URLs to SchemeParser,
 * persisting and printing cookies, and recognising a login page. Downloads go to DownloadManager
 * with the WebView's cookie and user agent, under a name that getFileName takes from
 * Content-Disposition or a fixed default.
 */
package com.quavolio.story24.webView

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.SchemeActionListener
import com.quavolio.story24.utils.SchemeParser
import java.io.IOException
import java.net.URL

class Yes24WebViewUtil {

    companion object {
        /**
         * This is a blocking network call, so it must run off the main thread. A bad URL or an I/O
         * error returns null, as does a stream BitmapFactory cannot decode.
         */
        fun getBitmapFromURL(src: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val url = URL(src)
                val connection = url.openConnection().apply {
                    connect()
                }

                bitmap = connection.getInputStream().use { input -> BitmapFactory.decodeStream(input) }

            } catch (e: IOException) {

            }
            return bitmap
        }

        fun parseScheme(url: String, actionListener: SchemeActionListener): Boolean{
            val parser = SchemeParser()
            // Scheme detection runs on an upper-cased copy so it ignores case, while the parsers
            // get the original URL with its case intact. A URL passing both tests goes to the
            // story24 parser.
            val uppercaseUrl = url.toUpperCase()

            return when {
                parser.isStory24Scheme(uppercaseUrl) -> {
                    parser.parseStory24Scheme(url, actionListener)
                }
                parser.isYes24Scheme(uppercaseUrl) -> {
                    parser.parseYes24Scheme(url, actionListener)
                }
                else -> {
                    false
                }
            }
        }

        fun syncCookie() {
            // Below API 21, cookies are synced through CookieSyncManager; from API 21 on, flush
            // writes them to persistent storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }

        fun printCookie() {
            val allCookies = CookieManager.getInstance().getCookie(Constants.URL_BASE)
            println(allCookies)
        }

        fun isValidLoginPage(url: String): Boolean {
            // Case-insensitive: true for URLs containing the shop host string, unless they also
            // contain the simple-user completion path.
            return (url.toLowerCase().contains("bookshop.example") &&
                    !url.toLowerCase().contains("Partner/SimpleUserComplete".toLowerCase()))
        }

        fun downloadFileFromWebView(context: Context, url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
            val request = DownloadManager.Request(Uri.parse(url))
            request.apply {
                setMimeType(mimeType)
                // The WebView's cookies and user agent are sent so the download request carries
                // the same session as the page.
                addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                addRequestHeader("User-Agent", userAgent)
                setDescription(context.getString(R.string.downloading))
                val fileName: String = getFileName(contentDisposition)
                setTitle(fileName)
                // VISIBLE_NOTIFY_COMPLETED keeps the notification shown both during and after the
                // download.
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            Toast.makeText(context, context.getString(R.string.start_download), Toast.LENGTH_LONG).show()
        }

        private fun getFileName(contentDisposition: String?): String {
            if (contentDisposition == null) {
                return "story24.pdf"
            }

            // The first parameter containing "filename" wins, so a "filename*=" parameter that
            // comes first also qualifies. A header with no such parameter gets the default.
            val encFileName = contentDisposition.split(";").firstOrNull { it.contains("filename") }
                ?: return "story24.pdf"
            // Encoded-word form "=?charset?B?data?=": index 1 is the charset, index 3 the Base64 data
            val fileNameArray: List<String> = encFileName.split("?")

            // A plain value such as filename="a.pdf" splits into fewer than four pieces and gets
            // the default name.
            // Only the Base64 ("B") form is read; an unknown charset or bad data gives the default.
            return if (fileNameArray.size > 3 && fileNameArray[2].equals("B", true)) {
                // For example, filename="=?UTF-8?B?<data>?=" splits into five pieces: a prefix,
                // "UTF-8", "B", "<data>" and a trailing quote piece.
                val encoding = fileNameArray[1]
                val encodedName = fileNameArray[3]
                val decoded = try {
                    String(
                        Base64.decode(encodedName, Base64.DEFAULT),
                        charset(encoding)
                    )
                } catch (e: IllegalArgumentException) {
                    ""
                }
                // Only the last path segment is kept, so "../x.pdf" becomes "x.pdf" and "a\b.pdf"
                // becomes "b.pdf". Empty, "." and ".." names, including the result of a failed
                // decode, fall back to the default.
                val name = decoded.substringAfterLast('/').substringAfterLast('\\')
                if (name.isEmpty() || name == "." || name == "..") "story24.pdf" else name
            } else {
                "story24.pdf"
            }
        }
    }
}
