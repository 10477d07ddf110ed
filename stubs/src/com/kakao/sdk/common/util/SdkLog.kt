/*
 * Stand-in for the Kakao SDK v2 logger, which the registry does not serve. It writes to
 * android.util.Log under the tag "KakaoSdk" (read back in tests with Robolectric's ShadowLog).
 */
package com.kakao.sdk.common.util

import android.util.Log

object SdkLog {
    const val TAG = "KakaoSdk"

    fun i(message: Any?) {
        Log.i(TAG, message.toString())
    }

    fun e(cause: Throwable) {
        Log.e(TAG, cause.toString(), cause)
    }
}
