/*
 * Shares one lazily built Gson and one JSON parser across callers, and wraps the parsing of JSON
 * text into an object as a Single.
 */
package com.ximalaya.xmlyeducation.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single

/**
 * Json解析工具类
 */
object JsonParsing {

    /**
     * 创建Gson对象
     */
    private val gsonLazy = lazy { GsonBuilder().create() }

    /**
     * 创建json解析对象
     */
    private val jsonParserLazy = lazy { JsonParser() }

    @JvmStatic
    fun getGsonInstance() = gsonLazy.value

    fun getJsonParser() = jsonParserLazy.value

    /**
     * 将一个json文本内容解析成json对象
     * @param jsonString Json文本
     */
    fun parseJsonSingle(jsonString: String): Single<JsonObject> = Single.create {
        val jsonParser = JsonParser()
        // Parsing runs on each subscription; malformed text, or text whose top level is not an
        // object, throws, and Single.create passes that to onError.
        val json = jsonParser.parse(jsonString).asJsonObject
        it.onSuccess(json)
    }

}
