package com.ximalaya.xmlyeducation.network.retrofit.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.File
import java.lang.reflect.Type

/**
 * Gson for request and response bodies. responseHandler sees every response text before it is
 * parsed; a throw there fails the call. Strings and files are left to the next factory.
 */
class JsonConverterFactory(private val gson: Gson) : Converter.Factory() {

    var responseHandler: ((String) -> Unit)? = null

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type == String::class.java) {
            return null
        }
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            body.use {
                val text = it.string()
                responseHandler?.invoke(text)
                adapter.fromJson(text)
            }
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        if (type == String::class.java || type == File::class.java) {
            return null
        }
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<Any, RequestBody> { value ->
            @Suppress("UNCHECKED_CAST")
            RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), (adapter as com.google.gson.TypeAdapter<Any>).toJson(value))
        }
    }
}
