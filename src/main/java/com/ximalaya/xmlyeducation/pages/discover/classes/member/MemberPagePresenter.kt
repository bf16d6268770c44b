/*
 * Loads a member's profile and recent study records as two independent RxJava requests. Each runs
 * on the IO scheduler and delivers its result on the main thread. Each success stores its result
 * in MemberPageState before telling the view to render. Either failure replaces the overlay with a
 * status view whose click handler restarts the whole load. The shared loadFailed flag stops a
 * success that arrives after a failure from clearing that error status.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.member

import android.view.View
import com.ximalaya.xmlyeducation.bean.classes.member.MemberPageBaseBean
import com.ximalaya.xmlyeducation.bean.classes.member.MemberPageBean
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.utils.AppHelper
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class MemberPagePresenter(val view: MemberPageContract.MemberPageView) {
    val state = MemberPageState()
    /**
     * This stays null until the activity sets it, and loadData sends nothing while it is null.
     */
    var userId: Long? = null
    /**
     * The flag is reset at the start of each load and set by either error handler.
     */
    private var loadFailed = false
    val memberPage: MemberPageBean? get() = state.memberPage
    val classLessons: ListLessonFeedDataBean? get() = state.classLessons

    fun start() {
        view.showLoading()
        loadData()
    }

    /**
     * The two requests are not ordered relative to each other. A success clears the status only
     * while neither request has failed during the current load.
     */
    fun loadData() {
        val apiService = ApiClient.getInstance().serverApi
        loadFailed = false
        userId?.apply {
            apiService.getMemberPage(this)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<MemberPageBaseBean> {
                        if (!loadFailed) view.clearStatus()
                        state.memberPage = it.data
                        view.showMemberInfo()
                    }, Consumer<Throwable> {
                        loadFailed = true
                        view.clearStatus()
                        // The status receives type 10 and code -1 as given. Its retry hides the
                        // status and calls start(), which shows loading again and re-sends both
                        // requests.
                        view.showStatus(10, -1, null, View.OnClickListener {
                            view.hideStatus()
                            start()
                        })
                    })
            apiService.listRecentRecords(this)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<JsonObject> {
                        // The JSON object is turned back into a string for
                        // AppHelper.parseLessonFeed. The result is stored before showClassContent
                        // runs, because that method reads it through classLessons.
                        state.classLessons = AppHelper.parseLessonFeed(it.toString())
                        if (!loadFailed) view.clearStatus()
                        view.showClassContent()
                    }, Consumer<Throwable> {
                        loadFailed = true
                        view.clearStatus()
                        view.showStatus(10, -1, null, View.OnClickListener {
                            view.hideStatus()
                            start()
                        })
                    })
        }
    }

}
