/*
 * Funnels Retrofit's two callbacks into one onComplete(model, error) that subclasses implement. A
 * non-null body is logged and passed as the model. Otherwise the response becomes an
 * HttpException, is translated, and goes through onFailure, which logs it and hands it over as the
 * error.
 */
package com.kakao.sdk.common.network

import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.ApiErrorResponse
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.common.util.KakaoJson
import com.kakao.sdk.common.util.SdkLog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

abstract class ApiCallback<T> : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Passes a wrapped KakaoSdkError cause on in place of its wrapper.
        if (t.cause is KakaoSdkError) {
            t.cause?.let { SdkLog.e(cause = it) }
            onComplete(null, t.cause)
        } else {
            SdkLog.e(cause = t)
            onComplete(null, t)
        }
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        response.body()?.let {
            SdkLog.i(it)
            return onComplete(it, null)
        }

        onFailure(call, translateError(HttpException(response)))
    }

    abstract fun onComplete(model: T?, error: Throwable?)

    companion object {
        // Builds ApiError from the parsed error body, with its code mapped to ApiErrorCause and
        // defaulting to Unknown. Other throwables return unchanged, and a missing body or parse
        // failure returns that exception instead.
        fun translateError(t: Throwable): Throwable {
            return try {
                if (t is HttpException) {
                    val errResponse = t.response()
                        ?.errorBody()
                        ?.string()
                        ?.let {
                            return@let KakaoJson.fromJson<ApiErrorResponse>(it)
                        }
                        ?: throw NullPointerException()

                    val errCause: ApiErrorCause = KakaoJson.fromJson<ApiErrorCause>(errResponse.code.toString()) ?: ApiErrorCause.Unknown
                    ApiError(t.code(), errCause, errResponse)
                } else {
                    t
                }
            } catch (e: Throwable) {
                e
            }
        }

    }
}
