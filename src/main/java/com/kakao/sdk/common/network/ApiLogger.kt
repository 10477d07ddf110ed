/*
 * Forwards each OkHttp logging-interceptor message to SdkLog at info level.
 */
package com.kakao.sdk.common.network

import com.kakao.sdk.common.util.SdkLog

import okhttp3.logging.HttpLoggingInterceptor

/**
 * # API의 로그 연결.
 */
internal class ApiLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        SdkLog.i(message)
    }
}
