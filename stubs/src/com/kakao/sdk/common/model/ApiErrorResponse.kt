/*
 * Stand-in for the Kakao SDK v2 error reply body, which the registry does not serve: the JSON
 * {"code": <int>, "msg": <text>} that com.kakao.sdk.common.network.ApiCallback parses with KakaoJson.
 */
package com.kakao.sdk.common.model

data class ApiErrorResponse(val code: Int, val msg: String)
