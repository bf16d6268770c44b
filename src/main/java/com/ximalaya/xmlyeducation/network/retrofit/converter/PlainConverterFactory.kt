package com.ximalaya.xmlyeducation.network.retrofit.converter

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.File
import java.lang.reflect.Type

/**
 * Bodies taken and sent as plain text, and files sent as their bytes.
 */
class PlainConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type != String::class.java) {
            return null
        }
        return Converter<ResponseBody, String> { body -> body.use { it.string() } }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        if (type == File::class.java) {
            return Converter<File, RequestBody> { file -> RequestBody.create(MediaType.parse("application/octet-stream"), file) }
        }
        if (type != String::class.java) {
            return null
        }
        return Converter<String, RequestBody> { value -> RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), value) }
    }
}
