/*
 * Stand-in for the Kakao SDK v2 API error, which the registry does not serve. The app's
 * com.kakao.sdk.common.network.ApiCallback builds it from an HTTP error reply: the status code,
 * the cause read from the reply's code, and the parsed reply.
 */
package com.kakao.sdk.common.model

class ApiError(
    val statusCode: Int,
    val reason: ApiErrorCause,
    val response: ApiErrorResponse
) : KakaoSdkError(response.msg)
