package com.quavolio.story24.utils

import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ExecutionException

/**
 * Various utilities useful for dealing with PDF files and Intents
 * */

object PDFTools {
    private val TAG = "PDFTools"

    private val GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url="

    private val PDF_MIME_TYPE = "application/pdf"

    private val HTML_MIME_TYPE = "text/html"

    /**
     * If a PDF reader is installed, download the pdf file and
     * open it in a pdf reader. Otherwise ask the user if
     * they want to view it through Google Drive.
     * @param context Context needed to open the Dialog
     * @param pdfUrl The URL of the pdf document to show
     * */
    fun showPDFUrl(context: Context, pdfUrl: String) {
        if (isPDFSupported(context)) {
            downloadAndOpenPDF(context, pdfUrl)
        } else {
            askToOpenPDFThroughGoogleDrive(context, pdfUrl)
        }
    }

    /**
     * Download a pdf file from the web to the device and open it in a pdf reader.
     * @param context Context needed to open the Dialog
     * @param pdfUrl The URL of the pdf document to show
     * */
    fun downloadAndOpenPDF(context: Context, pdfUrl: String) {
        var filename: String
        try
        {
            // get() blocks the calling thread until the header request finishes; a failed request
            // (null) downloads nothing.
            filename = GetFileInfo().execute(pdfUrl).get() ?: return
        } catch (e: InterruptedException) {
            e.printStackTrace()
            filename = ""
        } catch (e: ExecutionException) {
            e.printStackTrace()
            filename = ""
        }

        val destinationFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename)
        Log.e(TAG, "File Path:$destinationFile")
        // A file already saved under the same name is opened directly, with no new request.
        if (destinationFile.exists()) {
            // Other apps need a content URI, and getUriForFile throws if no FileProvider has this
            // authority.
            val contentUri = FileProvider.getUriForFile(context,
                    "com.quavolio.story24.fileprovider",
                    destinationFile)
            openPDF(context, contentUri)
            return
        }
        val dialog = ProgressDialog.show(context, "안내",  "파일을 다운로드 중입니다.", true)

        val url = Uri.parse(pdfUrl)
        val request = DownloadManager.Request(url)
        // Same directory and name as destinationFile, so the existence check finds this download
        // next time.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename)

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Registered before enqueue so the completion broadcast cannot arrive before a receiver
        // exists.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Once the dialog is dismissed, later broadcasts are ignored.
                if (!dialog.isShowing) {
                    return
                }
                // Unregistering makes the receiver one-shot and keeps it from outliving this call.
                context.unregisterReceiver(this)

                dialog.dismiss()

                // A missing extra gives -1, which matches no row, so moveToFirst fails and nothing
                // opens.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                val query = DownloadManager.Query().setFilterById(downloadId)
                val c = manager.query(query)
                if (c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Downloads that did not succeed only close the dialog; the user gets no
                    // message.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val contentUri = FileProvider.getUriForFile(context, "com.quavolio.story24.fileprovider", destinationFile)
                        openPDF(context, contentUri)
                    }
                }
                c.close()
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        manager.enqueue(request)
    }

    /**
     * Asks the user if they want to open the pdf through Google Drive
     * @param context Context needed to open the Intent
     * @param pdfUrl The URL of the pdf document to show
     * */
    fun askToOpenPDFThroughGoogleDrive(context: Context, pdfUrl: String) {
        AlertDialog.Builder(context)
                .setTitle("안내")
                .setMessage("PDF파일을 여시겠습니까")
                .setNegativeButton("아니오", null)
                .setPositiveButton("예") { _, _ -> openPDFThroughGoogleDrive(context, pdfUrl) }
                .show()
    }

    /**
     * Open a pdf document through Google Drive
     * Starts the intent to show the document
     * @param context Context needed to open the Intent
     * @param pdfUrl The URL of the pdf document to show
     * */
    fun openPDFThroughGoogleDrive(context: Context, pdfUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The document URL, encoded, goes after the viewer prefix and is opened as HTML, so a
        // browser shows it.
        intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + Uri.encode(pdfUrl)), HTML_MIME_TYPE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /**
     * Open a pdf file using a pdf reader application
     * Starts the intent to show the document
     * @param context Context needed to open the Intent
     * @param localUri The Uri of the pdf document to show
     * */
    fun openPDF(context: Context, localUri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(localUri, PDF_MIME_TYPE)
        // The reader app gets temporary read and write access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.startActivity(intent)
    }

    /**
     * @param context Context which is needed for the package manager that
     * possibly will resolve a suitable Activity for the Intent.
     * @return Whether there is a pdf reader installed
     * */
    fun isPDFSupported(context: Context): Boolean {
        val testIntent = Intent(Intent.ACTION_VIEW)
        // The file need not exist; its URI only probes for an app that views PDFs.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")

        val fileUri = FileProvider.getUriForFile(context, "com.quavolio.story24.fileprovider", file)

        testIntent.setDataAndType(fileUri, PDF_MIME_TYPE)
        // MATCH_DEFAULT_ONLY keeps only activities an implicit startActivity could launch.
        val list = context.packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    class GetFileInfo : AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg urls: String): String? {
            val url: URL
            try {
                url = URL(urls[0])
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                connection.instanceFollowRedirects = false

                // file name comes from the Content-Disposition header when present
                if (connection.getHeaderField("Content-Disposition") != null) {
                    val Content_Disposition = connection.getHeaderField("Content-Disposition")
                    // Takes the text after "filename=", e.g. attachment; filename="a.pdf" splits
                    // into ["attachment; ", "\"a.pdf\""].
                    val CD_Array = Content_Disposition.split("filename=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Quotes and outer whitespace are removed, and File.name drops directory
                    // parts, e.g. "../x.pdf" becomes "x.pdf". A header without filename= has none.
                    val name = File(CD_Array.getOrElse(1) { "" }.replace("filename=", "").replace("\"", "").trim { it <= ' ' }).name
                    // Names with no usable file part fall back to a name made from the URL, so
                    // two documents never share one.
                    return if (name.isEmpty() || name == "." || name == "..") defaultName(urls[0]) else name
                } else {
                    return defaultName(urls[0])
                }

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
            }
            // Reached on a malformed URL or an I/O error; the caller then gets null.
            return null
        }

        private fun defaultName(url: String) = "download_" + Integer.toHexString(url.hashCode()) + ".pdf"

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }
}
