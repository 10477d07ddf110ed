package com.quavolio.story24.webView

import android.net.Uri

import com.quavolio.story24.const_.Constants

/**
 * True when the URL's host occurs inside Constants.URL_BASE, ignoring case; a URL without a host
 * returns false.
 */
fun removeTopBar(url: String): Boolean {
    val uri = Uri.parse(url)

    val host = uri.host ?: return false

    return Constants.URL_BASE.toLowerCase().contains(host.toLowerCase())
}

fun removeSWipeRefresh(url: String): Boolean {

    val rejectSwipeUrl = arrayOf(".*\\/hertz.+sipguide",".*\\/hertz.+hzmyfilter",".*\\/pensalon\\/all.+modify",".*\\/pensalon\\/all.+category",".*\\/pensalon\\/all.+enroll.*",".*\\/pensalon\\/writer.+editseries",".*\\/pensalon\\/writer.+profileeditor",".*\\/channel.*",".*\\/locker.+/edit",".*\\/story\\/category.+filter")

    var isMatch = false
    for(rejectUrl:String in rejectSwipeUrl) {
        isMatch = Regex(rejectUrl).matches(url.toLowerCase())
        if(isMatch) break
    }

    return isMatch
}
