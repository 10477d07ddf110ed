/*
 * Saves images that a WebView holds as blob: or data: URLs into a folder under the public pictures
 * directory. A blob URL is handled by loading the script from getBase64StringFromBlobUrl into the
 * page. That script reads the blob as a data URL and passes it to
 * JavaScriptInterface.getBase64FromBlobData, which ends in createAndSaveImageFromBase64Url. That
 * method strips the data-URL header, decodes the Base64, writes a .png file and shows a toast.
 */
package com.quavolio.story24.webView

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.quavolio.story24.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.util.Date

class Base64UrlDownloader {

    enum class Base64UrlType {
        Blob, Data, None
    }

    /**
     * Bridge whose annotated method page scripts can call; the held Context supplies resources,
     * the storage path and the toast.
     */
    class JavaScriptInterface(private var context: Context){

        companion object {
            const val JavaInterFaceName = "Android"
        }

        /**
         * WebView calls this on its own bridge thread, not the main thread; base64Data is the full
         * data URL built by the script.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun getBase64FromBlobData(base64Data: String?){
            convertBase64StringToPng(base64Data)
        }

        @Throws(IOException::class)
        private fun convertBase64StringToPng(base64Data: String?){
            createAndSaveImageFromBase64Url(base64Data, context)
        }
    }

    companion object {
        /**
         * This is a case-sensitive prefix test only, so "blob" without a colon still counts as
         * Blob and "DATA:" gives None.
         */
        fun getBase64UrlType(url: String): Base64UrlType {
            return when {
                url.startsWith("blob") -> Base64UrlType.Blob
                url.startsWith("data:") -> Base64UrlType.Data
                else -> Base64UrlType.None
            }
        }

        fun getBase64StringFromBlobUrl(blobUrl: String): String {
            if (blobUrl.startsWith("blob")){
                // The script calls an object named Android, so the interface must be added to the
                // WebView under JavaInterFaceName for the result to arrive.
                return "javascript: var xhr = new XMLHttpRequest();" +
                        "xhr.open('GET', '"+ blobUrl+"', true);" +
                        "xhr.setRequestHeader('Content-type','image/png');" +
                        "xhr.responseType = 'blob';" +
                        "xhr.onload = function(e) {" +
                        "    if (this.status == 200) {" +
                        "        var blobPng = this.response;" +
                        "        var reader = new FileReader();" +
                        "        reader.readAsDataURL(blobPng);" +
                        "        reader.onloadend = function() {" +
                        "            base64data = reader.result;" +
                        "            Android.getBase64FromBlobData(base64data);" +
                        "        }" +
                        "    }" +
                        "};" +
                        "xhr.send();"
            }

            // Input that is not a blob URL still yields a runnable javascript: URL, which only
            // logs to the console.
            return "javascript: console.log('It is not a Blob URL');"
        }

        fun createAndSaveImageFromBase64Url(base64Data: String?, context: Context){

            // The file name is the locale's default date-time text, so it can contain spaces,
            // commas or colons; slashes, as some locales write dates, become dashes.
            val dateText = DateFormat.getDateTimeInstance().format(Date()).replace('/', '-')

            val appName = context.getString(R.string.app_name)
            val folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator + appName
            // The leading separator joins folderPath and the name. Two saves with the same
            // formatted timestamp target the same file, and append=false overwrites it.
            val fileName = File.separator + dateText + ".png"

            val dir = File(folderPath)
            if (!dir.exists()){
                dir.mkdir()
            }

            val file = File(folderPath + fileName)
            // The data-URL prefix (any media type) is removed. A null argument throws
            // NullPointerException here.
            val base64=base64Data!!.replaceFirst(Regex("^data:[^,]*,"), "")
            // Base64.decode throws IllegalArgumentException on malformed input before any file is
            // opened.
            val imageAsBytes: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            FileOutputStream(file, false).use { fos ->
                fos.write(imageAsBytes)
                fos.flush()
            }
            val message = if (file.exists()){
                // The broadcast asks the media scanner to index the new file so that galleries
                // list it.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                "이미지를 저장하였습니다."
            } else {
                "이미지 저장에 실패하였습니다."
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

}
