/*
 * Loads inner-course categories and pages of corporate courses as Rx observables, each subscribed
 * on the io scheduler and observed on the main thread with delayError set, so an error arrives
 * only after any values already queued. Category and first-page results go into the
 * InnerCourseState held in the base presenter's model, along with the base error and loading
 * flags. Later pages go straight to courseView.onCourseListLoaded. An error that is a
 * CachedExceptionWrapper with a successful cache only calls showCacheError. A real error on
 * categories or refresh stores an empty placeholder bean, so hasLoadedData can still turn true.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import android.view.View
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.bean.BaseBean
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverPresenter
import com.ximalaya.xmlyeducation.service.account.Account
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * Presenter for the inner-course tab; it keeps categories and the first course page in an
 * InnerCourseState, and every accessor returns null or false if the model is of another type.
 */
class InnerCoursePresenter(val courseView: InnerCourseView) : BaseDiscoverPresenter(courseView) {
    init {
        // The model starts as an InnerCourseState so the type checks in the accessors and
        // callbacks below match.
        model = InnerCourseState()
    }

    /**
     * Fetches one page for paging and hands only the course data to the view, without touching the
     * model.
     */
    override fun loadCourses(page: Int, pageSize: Int) {
        requestCourses(page, pageSize)?.let {
            it.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ res ->
                        if (res.isCache && page > 0) {
                            courseView.onCourseListLoaded(null)
                        } else {
                            // Both typedValue and its data may be null, and either case reaches
                            // the view as null.
                            courseView.onCourseListLoaded(res.typedValue?.data)
                        }
                    }, { err ->
                        if (err is CachedExceptionWrapper && err.isCacheSuccess()) {
                            // An error wrapped around a successful cache read only shows the cache
                            // error; the view's list is not reset.
                            courseView.showCacheError()
                        } else {
                            courseView.onCourseListLoaded(null)
                        }
                    })
        }
    }

    override fun loadCategories() {
        ApiClient.getInstance()?.let {
            it.serverApi.getInnerCourseCategories(1)
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ res ->
                        setCategoryError(false)
                        // If typedValue is null, courseCategories becomes null, and hasLoadedData
                        // stays false until a later success.
                        with(res.typedValue) {
                            model?.let {
                                if (it is InnerCourseState) {
                                    it.courseCategories = this
                                }
                            }
                        }
                        setLoading(false)
                    }, { err ->
                        err.printStackTrace()
                        if (err is CachedExceptionWrapper && err.isCacheSuccess()) {//正常数据
                            courseView.showCacheError()
                        } else {//真正错误
                            setCategoryError(true)
                            model?.let {
                                if (it is InnerCourseState) {
                                    // A non-null bean with null data marks the categories as
                                    // attempted, so hasLoadedData can report true after a failure.
                                    it.courseCategories = InnerCourseCategoriesBean(null)
                                }
                            }
                            // After a real failure the loading flag is set to true, not false.
                            setLoading(true)
                        }
                    })
        }
    }

    /**
     * Always reloads page 0 with 10 items and, unlike loadCourses, stores the result in the model.
     */
    override fun refreshCourses() {
        requestCourses(0, 10)?.let {
            it.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ res ->
                        setListError(false)
                        courseView.setRefreshing(false)
                        with(res.typedValue) {
                            // A null payload leaves the model unchanged. The empty state appears
                            // only for a network reply, not a cached one.
                            if (this == null) {
                                if (!res.isCache) {
                                    courseView.showEmptyState(10, -1, "", View.OnClickListener {
                                        // Tapping the empty state shows loading, then calls
                                        // loadData from the base presenter to retry.
                                        courseView.showLoading()
                                        loadData()
                                    })
                                }
                            } else {
                                model?.let {
                                    if (it is InnerCourseState) {
                                        it.listCourse = this
                                    }
                                }
                                setLoading(false)
                            }
                        }
                    }, { err ->
                        if (err is CachedExceptionWrapper && err.isCacheSuccess()) {
                            courseView.showCacheError()
                        } else {
                            setListError(true)
                            model?.let {
                                if (it is InnerCourseState) {
                                    // An empty ListCourseBean stands in after a real error, so
                                    // listCourse is no longer null.
                                    it.listCourse = ListCourseBean()
                                }
                            }
                            setLoading(true)
                        }
                    })
        }
    }

    override fun getCourseListBean(): BaseBean? {
        model?.let {
            if (it is InnerCourseState) {
                return it.listCourse
            }
        }
        return null
    }

    override fun getCategoryBean(): BaseBean? {
        model?.let {
            if (it is InnerCourseState) {
                return it.courseCategories
            }
        }
        return null
    }

    private fun requestCourses(page: Int, size: Int): Observable<TypeWrapper<ListCourseBean>>? {
        // Sends the enterprise id as a Long together with the page and size; the remaining
        // arguments are fixed constants.
        return ApiClient.getInstance().serverApi.listCorpCourses(getEnterpriseId().toLong(), -1, 1, page, 1, size)
    }

    private fun getEnterpriseId(): Int {
        // The service is looked up under the key "account" and asserted non-null with !!.
        val accountService = MainApplication.getInstance().getService<LoginController>("account")
        if (accountService!!.isLogin) {
            // Assumes the logged-in account is an Account and reads its enterpriseId.
            return (accountService.account as Account).userInfo.enterpriseId
        }
        // When logged out, -1 is sent as the enterprise id.
        return -1
    }

    /**
     * True only once both fields are non-null, whether they were filled by success or by an error
     * placeholder.
     */
    override fun hasLoadedData(): Boolean {
        model?.let {
            if (it is InnerCourseState) {
                return it.courseCategories != null && it.listCourse != null
            }
        }
        return false
    }
}
