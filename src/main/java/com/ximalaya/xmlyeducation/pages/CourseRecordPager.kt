/*
 * Fetches pages of free courses for CoursePager. requestPage reads the learning stage from the
 * logged-in account, calls listFreeCourses off the main thread and keeps the Disposable in request
 * so that dispose() can cancel it. On success, each entry's "item" under data.dataList is parsed
 * into a CourseRecordEntity, the no-more flag is set and the list goes to onDataLoaded. A null
 * body, a parse failure or a thrown error becomes an ApiError passed to onError, which also rolls
 * back the offset.
 */
package com.ximalaya.xmlyeducation.pages

import com.google.gson.JsonObject
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.service.account.Account
import com.ximalaya.xmlyeducation.utils.ApiError
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException

class CourseRecordPager(viewController: CoursePager.PagerView): CoursePager(viewController = viewController) {

    override fun requestPage(offset: Int, size: Int) {
        val paramsMap = mapOf("offset" to offset, "size" to size)
        // This needs a LoginController registered under accountKey whose account is an Account;
        // otherwise the cast or the !! throws before any request starts.
        val loginService = MainApplication.getInstance().getService(ServiceKeys.accountKey) as LoginController<*>?
        val learningStagesId = (loginService!!.account as Account).userInfo.learningStagesId

        // observeOn puts both callbacks, and so every pager-state and view update, on the main
        // thread, while subscribeOn moves the network call to io.
        request = ApiClient.getInstance().serverApi.listFreeCourses(offset, size, learningStagesId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<JsonObject> {
                    override fun accept(t: JsonObject?) {
                        handleResponse(t)
                    }

                    private fun handleResponse(t: JsonObject?) {
                        // A null body is reported as an internal error, not a server error.
                        if (t == null) {
                            onError(ApiError.InternalError())
                            return
                        }

                        // Any exception here, such as a missing key, a wrong JSON type or a Gson
                        // failure, yields null and is reported as ServerError. setNoMoreData may
                        // already have run by then.
                        val courseList = try {
                            val dataJsonArray = t.get("data").asJsonObject.get("dataList").asJsonArray
                            // With pageSize 10, a page of 7 marks the end. A full page of 10
                            // allows one more loadMore, which may come back empty.
                            setNoMoreData(dataJsonArray.size() < getPageSize())
                            val collection = mutableListOf<CourseRecordEntity>()
                            dataJsonArray.forEach {
                                val courseJson = it.asJsonObject.get("item")
                                val course = JsonParsing.getGsonInstance().fromJson(courseJson, CourseRecordEntity::class.java)
                                collection.add(course)
                            }

                            collection
                        } catch (e: Exception) {
                            null
                        }
                        if (courseList == null) {
                            onError(ApiError.ServerError())
                            return
                        }

                        onDataLoaded(courseList)
                        // Only loadMore pages have an offset above 0, because refresh always
                        // requests offset 0.
                        if (offset > 0) showLoadingMore()
                    }
                }, object: Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        handleError(t)
                    }

                    private fun handleError(t: Throwable?) {
                        // Only unknown-host and connect failures count as network errors, which
                        // the pager shows with showNetworkError. Everything else is internal.
                        val error = when(t) {
                            is UnknownHostException, is ConnectException -> ApiError.NetworkError()
                            else -> ApiError.InternalError()
                        }
                        onError(error)
                    }
                })
    }
}
