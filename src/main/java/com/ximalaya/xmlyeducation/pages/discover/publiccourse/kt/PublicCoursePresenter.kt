/*
 * Loads the public-course screen's categories and course pages with RxJava, running requests on
 * the IO scheduler and delivering results on the main thread with errors delayed. Category results
 * and refreshed first pages are stored in the shared PublicCourseModel and followed by
 * judgeToShowError, while paged loads go straight to the view through showCourseList. Every error
 * path first checks for a CachedExceptionWrapper with isCacheSuccess and, if it finds one, only
 * calls onCacheSuccess.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import android.view.View

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.bean.BaseBean
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverPresenter
import com.ximalaya.xmlyeducation.service.account.Account

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 公开课
 */
class PublicCoursePresenter(view: PublicCourseView) : BaseDiscoverPresenter(view) {

    /**
     * The same object as the constructor's view, kept with its concrete type so that
     * showCourseList can be called.
     */
    val courseView: PublicCourseView

    init {
        courseView = view
        // The getters and hasData below return data only while model is a PublicCourseModel.
        model = PublicCourseModel()
    }

    override fun loadCourseList(offset: Int, pageSize: Int) {
        val requestCoures = requestCourses(offset, pageSize)
        requestCoures?.observeOn(AndroidSchedulers.mainThread(), true)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({
                    // A cached answer for any page past the first is dropped. For example, offset
                    // 10 with isCache true shows null instead of cached rows.
                    if (it.isCache) {
                        if (offset > 0) {
                            courseView?.showCourseList(null)
                            return@subscribe
                        }
                    }

                    val courseData = it.typedValue

                    if(courseData != null){
                        courseView?.showCourseList(courseData.data)
                    }else{
                        courseView?.showCourseList(null)
                    }
                }, {
                    if (it is CachedExceptionWrapper) {
                        if (it.isCacheSuccess) {
                            courseView?.onCacheSuccess()
                            return@subscribe
                        }
                    }
                    // Any other failure passes null for the page.
                    courseView?.showCourseList(null)
                })
    }

    override fun loadCategories() {
        ApiClient.getInstance()?.serverApi?.getPublicCourseCategories(3)
                ?.observeOn(AndroidSchedulers.mainThread(), true)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({
                    // Success resets the category failure flag that the error branch below sets.
                    isLoadCategoryFailed = false

                    val wapper = it.typedValue

                    if (model is PublicCourseModel) {
                        (model as PublicCourseModel).categories = wapper

                    }
                    judgeToShowError(false)
                }, {
                    it.printStackTrace()

                    if (it is CachedExceptionWrapper) {
                        if (it.isCacheSuccess) {
                            courseView?.onCacheSuccess()
                            return@subscribe
                        }
                    }

                    // Failure stores an empty categories bean rather than null, so hasData counts
                    // the category slot as filled, and judgeToShowError then receives true.
                    isLoadCategoryFailed = true
                    if (model is PublicCourseModel) {
                        (model as PublicCourseModel).categories = PublicCourseCategorysBean(null)
                    }
                    judgeToShowError(true)

                })
    }

    override fun refreshCourseList() {
        // A refresh always reloads the first page (offset 0, 10 items) and replaces the model's
        // list instead of appending to it.
        val call = requestCourses(0, 10)
        call?.observeOn(AndroidSchedulers.mainThread(), true)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({
                    isLoadCourseFailed = false
                    // Refreshing stops for every successful answer, including the null cases
                    // below.
                    courseView?.setRefreshing(false)
                    val wrapper = it.typedValue

                    if (wrapper == null) {
                        // A null result from the network shows an error view whose retry shows the
                        // loading view and reruns refreshData. A null cached result is ignored
                        // silently.
                        if (!it.isCache) {
                            courseView?.showErrorView(10, -1, "", View.OnClickListener {
                                courseView?.showLoadingView()
                                refreshData()
                            })
                        }
                        return@subscribe
                    }

                    if (model is PublicCourseModel) {
                        (model as PublicCourseModel).courseList = wrapper

                    }
                    judgeToShowError(false)

                }, {
                    if (it is CachedExceptionWrapper) {
                        if (it.isCacheSuccess) {
                            courseView?.onCacheSuccess()
                            return@subscribe
                        }
                    }

                    // As with categories, failure leaves an empty ListCourseBean, so the course
                    // slot is no longer null.
                    isLoadCourseFailed = true
                    if (model is PublicCourseModel) {
                        (model as PublicCourseModel).courseList = ListCourseBean()
                    }

                    judgeToShowError(true)
                })
    }

    override fun getCourseData(): BaseBean? {
        return if (model is PublicCourseModel) (model as PublicCourseModel).courseList else null
    }

    override fun getCategoryData(): BaseBean? {
        return if (model is PublicCourseModel) (model as PublicCourseModel).categories else null

    }

    /**
     * True only when both slots are non-null. The error branches fill them with empty beans, so
     * this can be true after failures.
     */
    override fun hasData(): Boolean {
        return if (model is PublicCourseModel) {
            val publicCourseModel = model as PublicCourseModel
            publicCourseModel.categories != null && publicCourseModel.courseList != null
        } else false

    }

    private fun requestCourses(offset: Int, pageSize: Int): Observable<TypeWrapper<ListCourseBean>>? {
        // The enterprise id is widened to Long, so a logged-out user sends -1.
        return ApiClient.getInstance().serverApi.listCorpCourses(this.getEnterpriseId().toLong(), -1L, 1, offset, 3, pageSize);
    }

    private fun getEnterpriseId(): Int {
        val accountService = MainApplication.getInstance().getService("account") as LoginController?
        var enterpriseId = -1

        // Only a logged-in account supplies the enterprise id; otherwise -1 is returned.
        if (accountService!!.isLogin()) {
            val account: Account = accountService.getAccount() as Account
            enterpriseId = account.getUserInfo().enterpriseId
        }

        return enterpriseId
    }

}
