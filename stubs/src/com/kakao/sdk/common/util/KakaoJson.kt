/*
 * Stand-in for the Kakao SDK v2 JSON helper, which the registry does not serve. It parses with Gson
 * (on the class path through Retrofit's converter-gson); a value Gson cannot map (e.g. an unknown
 * enum name) comes back as null.
 */
package com.kakao.sdk.common.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object KakaoJson {

    @PublishedApi
    internal val gson = Gson()

    inline fun <reified T> fromJson(string: String): T? =
        gson.fromJson<T>(string, object : TypeToken<T>() {}.type)
}
