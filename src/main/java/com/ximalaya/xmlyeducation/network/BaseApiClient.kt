/*
 * Holds a ServerConfig and offers overridable factories that return an OkHttpClient and a Retrofit
 * built from bare builders.
 */
package com.ximalaya.xmlyeducation.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BaseApiClient(val domainManager: ServerConfig) {

    open fun createHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
            .build()
        return client
    }

    open fun createRetrofit(): Retrofit {
        val retrofit = Retrofit.Builder().build()
        return retrofit
    }
}
