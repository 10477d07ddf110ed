package com.quavolio.story24

import com.quavolio.story24.const_.Constants

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface IrequestDataApiInterface {
    companion object {
        fun create(): IrequestDataApiInterface {
            // Both base URLs end in "/", which Retrofit requires for baseUrl.
            // The JVM system property story24.shareApiUrl, read at each call, points both elsewhere.
            val serverUrl = System.getProperty("story24.shareApiUrl", if (Constants.isDev) {
                "http://mdev.story.example/"
            } else {
                "https://m.story.example/"
            })

            val httpClient = OkHttpClient.Builder()
                .build()

            // Each call to create() builds a new client and Retrofit instance; Gson maps the JSON
            // bodies to the DTOs.
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .baseUrl(serverUrl)
                .build()
                .create(IrequestDataApiInterface::class.java)
        }
    }

    /* 인앱 데이터 요청 */
    @GET("InAppPurchase")
    fun reqIapData(
        @Query("uid") uid: String,
    ): Call<IapDTO>


    /* 공유하기 데이터 요청 */
    @GET("Share")
    fun reqShareData(
        @Query("uid") uid: String,
    ): Call<ShareDTO>

}
