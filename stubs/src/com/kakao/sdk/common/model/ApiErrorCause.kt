/*
 * Stand-in for the Kakao SDK v2 error causes, which the registry does not serve. Only the cause the
 * app's code names exists: every reply code maps to Unknown.
 */
package com.kakao.sdk.common.model

enum class ApiErrorCause {
    Unknown
}
