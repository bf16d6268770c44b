package com.ximalaya.xmlyeducation.pages

import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity
import com.ximalaya.xmlyeducation.utils.ApiError
import io.reactivex.disposables.Disposable

abstract class CoursePager @JvmOverloads constructor(private val pageSize: Int = 10, private var viewController: PagerView) {

    interface PagerView {
        fun showNetworkError()
        fun showEmpty()
        fun showLoadingMore()
        fun showContent()
        fun showNoMore()
        fun showData(courseList: List<CourseRecordEntity>)
        fun showError(error: ApiError)
    }

    private var loadOffset = 0
    /**
     * Guards against overlapping requests: loadMore and refresh return while a request is in
     * flight.
     */
    @Volatile private var loading = false
    private var noMoreData: Boolean = false
    private val courseList = mutableListOf<CourseRecordEntity>()
    /** The page request in flight, dropped by dispose when its fragment is destroyed. */
    protected var request: Disposable? = null

    fun isNoMoreData() = noMoreData

    fun getCourseList() = courseList

    fun loadMore() {
        if (loading || noMoreData) return
        loading = true
        // The offset advances before the request, so pages go 0, 10, 20 for pageSize 10. onError
        // undoes the step.
        loadOffset+= pageSize
        requestPage(loadOffset, pageSize)
    }

    /**
     * Ignored while loading. Otherwise it clears the no-more flag and the offset, then requests
     * from 0. The list is cleared when that page arrives.
     */
    fun refresh() {
        if (loading) return

        //set freeze flag
        setNoMoreData(false)
        loading = true

        //reset loadOffset
        loadOffset = 0
        requestPage(loadOffset, pageSize)
    }

    fun getPageSize() = pageSize

    fun dispose() {
        request?.dispose()
    }

    protected abstract fun requestPage(offset: Int, size: Int)

    protected fun onDataLoaded(courseListLoaded: List<CourseRecordEntity>) {
        loading = false

        // Pages are appended. Emptiness is checked on the whole list, but showData receives only
        // the newly loaded page.
        //clear data when the first page arrives
        if (loadOffset == 0) courseList.clear()
        courseList.addAll(courseListLoaded)
        if (courseList.isEmpty()) viewController.showEmpty()
        else {
            viewController.showData(courseListLoaded)
            viewController.showContent()
        }
    }

    protected fun showLoadingMore() = viewController.showLoadingMore()

    protected fun setNoMoreData(noMore: Boolean) {
        noMoreData = noMore
        if (noMore) {
            viewController.showNoMore()
        }
    }

    protected fun onError(error: ApiError) {
        // After a failed refresh, the offset becomes -10, so the next loadMore requests offset 0
        // again.
        loadOffset-= pageSize //rollback
        loading = false
        if (error is ApiError.NetworkError) viewController.showNetworkError()
        else viewController.showError(error)
    }
}
