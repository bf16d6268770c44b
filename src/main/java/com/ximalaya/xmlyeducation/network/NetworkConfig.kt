/*
 * Lazily creates one object that builds a single OkHttpClient with a gzip request interceptor.
 * Over that client it builds a Retrofit with an RxJava2 call adapter and a Gson converter, and
 * from that Retrofit a UserTackAPI proxy. setTestMode swaps the base URL by rebuilding the
 * Retrofit and then the API, while the client stays the same.
 */
package com.ximalaya.xmlyeducation.network

import com.ximalaya.xmlyeducation.config.EnvironmentConfig
import com.ximalaya.xmlyeducation.network.Interceptors.GzipRequestInterceptor
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络
 */
class NetworkConfig private constructor() {
    companion object {
        /**
         * Built on first access; the Kotlin lazy default is synchronized, so every thread gets the
         * same object.
         */
        val instance: NetworkConfig by lazy { NetworkConfig() }

        private var baseUrl = EnvironmentConfig.serverOr("http://uat.example")

        private var fallbackBaseUrl = EnvironmentConfig.serverOr("http://uat.example")

    }

    private var testMode = false
    private val client: OkHttpClient
    private var retrofit: Retrofit
    private var api: UserTackAPI

    init {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(GzipRequestInterceptor())

        // The client is assigned first because createRetrofit reads it, and retrofit is assigned
        // before createApi, which creates the API from it.
        client = builder.build()
        retrofit = createRetrofit(testMode)
        api = createApi()
    }

    fun setTestMode(value: Boolean) {
        // An unchanged value returns early, so Retrofit and the API are not rebuilt needlessly.
        if (value == this.testMode) return
        this.testMode = value
        refresh()
    }

    private fun refresh() {
        rebuildRetrofit()
    }


    private fun createRetrofit(test: Boolean): Retrofit {
        // true selects baseUrl and false selects fallbackBaseUrl.
        val retrofit = Retrofit.Builder()
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(JsonParsing.getGsonInstance()))
            .baseUrl(if (test) baseUrl else fallbackBaseUrl)
            .build()
        return retrofit
    }

    private fun createApi(): UserTackAPI {
        return retrofit.create(UserTackAPI::class.java)
    }

    private fun rebuildRetrofit() {
        // The API proxy belongs to the Retrofit that created it, so rebuildApi must follow each
        // Retrofit rebuild or calls keep the old base URL.
        retrofit = createRetrofit(testMode)
        rebuildApi()
    }

    private fun rebuildApi() {
        api = createApi()
    }


}
