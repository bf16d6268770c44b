/*
 * Loads pages of enjoyed-course records for a CoursePager view: listEnjoyCourses runs on an IO
 * thread, and the reply's data.dataList is parsed on the main thread into CourseRecordEntity
 * objects that go to onDataLoaded. A null reply, a malformed reply and a network failure each
 * reach onError as a different ApiError.
 */
package com.ximalaya.xmlyeducation.pages.discover.youxiang

import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.pages.CoursePager
import com.ximalaya.xmlyeducation.utils.ApiError
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException

class CourseRecordPresenter(viewController: CoursePager.PagerView) :
    CoursePager(viewController = viewController) {
    override fun requestPage(offset: Int, size: Int) {
        val queryMap = mapOf(Pair("offset", offset), Pair("size", size))

        // The subscription is kept in the inherited request field, and both callbacks run on the
        // Android main thread.
        request = ApiClient.getInstance()
            .serverApi
            .listEnjoyCourses(offset, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null reply is reported as an InternalError and ends the callback.
                val result = it ?: run {
                    onError(ApiError.InternalError())
                    return@subscribe
                }
                // Any exception while reading data or dataList, or while deserializing one
                // element, yields null, so a partly parsed page is never delivered.
                val itemList: List<CourseRecordEntity>? = try {
                    val dataJson: JsonObject = result["data"].asJsonObject
                    val data = dataJson["dataList"].asJsonArray

                    // A page shorter than the page size means there is nothing more to load
                    setNoMoreData(data.size() < getPageSize())

                    data.map {
                        val jsonObject = it.asJsonObject
                        JsonParsing.getGsonInstance()
                            .fromJson(jsonObject, CourseRecordEntity::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
                if (itemList == null) {
                    onError(ApiError.ServerError())
                    return@subscribe
                }
                onDataLoaded(itemList)
                // Only later pages (offset above zero) call showLoadingMore after their items are
                // delivered.
                if (offset > 0) {
                    showLoadingMore()
                }
            }, {
                // UnknownHostException and ConnectException become NetworkError; every other
                // failure becomes InternalError.
                onError(
                    when (it) {
                        is UnknownHostException, is ConnectException -> ApiError.NetworkError()
                        else -> ApiError.InternalError()
                    }
                )
            })
    }
}
