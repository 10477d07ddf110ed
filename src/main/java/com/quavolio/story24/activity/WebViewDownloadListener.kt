/*
 * Handles WebView download requests by URL kind: blob URLs are turned into a string loaded back
 * into the current WebView, data URLs are saved as images, and any other URL goes to the shared
 * file download helper.
 */
package com.quavolio.story24.activity

import android.webkit.DownloadListener

import com.quavolio.story24.webView.Base64UrlDownloader
import com.quavolio.story24.webView.Yes24WebViewUtil

class WebViewDownloadListener(private val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {

        when (Base64UrlDownloader.getBase64UrlType(url)) {
            Base64UrlDownloader.Base64UrlType.Blob -> {
                val base64String = Base64UrlDownloader.getBase64StringFromBlobUrl(url)
                activity.getCurrentWebView().loadUrl(base64String)
            }
            Base64UrlDownloader.Base64UrlType.Data -> {
                Base64UrlDownloader.createAndSaveImageFromBase64Url(url, activity)
            }
            // Ordinary URLs keep the request's user agent, content disposition and MIME type for
            // the download helper.
            Base64UrlDownloader.Base64UrlType.None ->
                Yes24WebViewUtil.downloadFileFromWebView(
                    this.activity,
                    url,
                    userAgent,
                    contentDisposition,
                    mimeType
                )
        }
    }
}
