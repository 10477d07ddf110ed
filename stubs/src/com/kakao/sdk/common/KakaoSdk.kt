/*
 * Stand-in for the Kakao SDK v2 entry point (com.kakao.sdk.common.KakaoSdk), which the registry does
 * not serve. It keeps the app key and the application context that init is given; the link
 * stand-in (com.kakao.kakaolink.v2.KakaoLinkService) refuses to send before init.
 */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {

    /** The app key given to the last init, or null before init. */
    @Volatile
    var appKey: String? = null
        private set

    /** The application context given to the last init, or null before init. */
    @Volatile
    var applicationContext: Context? = null
        private set

    val isInitialized: Boolean
        get() = appKey != null && applicationContext != null

    fun init(context: Context, appKey: String) {
        this.applicationContext = context.applicationContext ?: context
        this.appKey = appKey
    }
}
