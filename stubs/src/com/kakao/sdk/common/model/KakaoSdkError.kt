/*
 * Stand-in for the Kakao SDK v2 error base class, which the registry does not serve. The app's
 * com.kakao.sdk.common.network.ApiCallback tests a failure's cause against it and passes it on as a
 * Throwable.
 */
package com.kakao.sdk.common.model

sealed class KakaoSdkError(message: String?) : RuntimeException(message)
