/*
 * Turns the string extras of a push-message Bundle into an immutable record. parse reads each
 * field from a "data."-prefixed key and stores an empty string for any missing key, so no field is
 * ever null. Only the message text is URL-decoded.
 */
package com.quavolio.story24.push

import android.os.Bundle
import java.net.URLDecoder

data class BelnoVexData(
    val msgTag: String,
    val code: String,
    val time: String,
    val bgColor: String,
    val fontColor: String,
    val beRcvCnt: String,
    val badge: String,
    val sound: String,
    val title: String,
    val message: String,
    val webLink: String,
    val labelCode: String,
    val img: String,
    val imgUrl: String,
    val src: String,
    val appUrl: String,
) {
    /**
     * True only for the exact string "1"; a missing key gives "" and so false.
     */
    fun hasImg(): Boolean = img == "1"

    companion object {
        fun parse(bundle: Bundle): BelnoVexData {
            // The message is decoded as UTF-8 form encoding, so "+" becomes a space and "%41"
            // becomes "A". A malformed escape such as a trailing "%" makes URLDecoder.decode throw
            // IllegalArgumentException, which propagates out of parse.
            return BelnoVexData(
                msgTag    = bundle.getString("data.msgTag") ?: "",
                code      = bundle.getString("data.code") ?: "",
                time      = bundle.getString("data.time") ?: "",
                bgColor   = bundle.getString("data.cgcolor") ?: "",
                fontColor = bundle.getString("data.fontcolor") ?: "",
                beRcvCnt  = bundle.getString("data.beRcvCnt") ?: "",
                badge     = bundle.getString("data.badge") ?: "",
                sound     = bundle.getString("data.sound") ?: "",
                title     = bundle.getString("data.title") ?: "",
                message   = URLDecoder.decode(bundle.getString("data.message") ?: "", "UTF-8"),
                webLink   = bundle.getString("data.weblink") ?: "",
                labelCode = bundle.getString("data.labelCode") ?: "",
                img       = bundle.getString("data.img") ?: "",
                imgUrl    = bundle.getString("data.imgUrl") ?: "",
                src       = bundle.getString("data.src") ?: "",
                appUrl    = bundle.getString("data.appUrl") ?: "",
            )
        }
    }
}
