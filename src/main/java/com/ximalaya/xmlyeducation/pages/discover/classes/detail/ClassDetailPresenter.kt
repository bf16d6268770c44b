/*
 * Presenter, kept as an Android ViewModel, that loads a class's detail, task list and lesson list
 * from the server API and pushes the results to whichever view is attached. Callers set classId
 * and the view fields first. Each request runs on the IO scheduler and delivers on the main
 * thread, where results go into one shared ClassDetailData. Views then read the lists back through
 * the getters. loadTasks and loadLessons fetch a first page of 10, and loadMore appends the next
 * page of whichever list setLoadMode selected.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.arch.lifecycle.ViewModel
import android.view.View
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassDetail
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.utils.AppHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 班级详情 - ViewModel
 */
class ClassDetailPresenter : ViewModel() {

    /**
     * Views are optional and every call goes through ?., so a reply that arrives while a view is
     * null updates nothing there.
     */
    var detailView: ClassDetailContract.DetailView? = null
    var taskView: ClassDetailContract.TaskView? = null
    var lessonView: ClassDetailContract.LessonView? = null
    /**
     * A null id is treated as -1, which shows the error status instead of sending a request.
     */
    var classId: Long? = null

    private var data = ClassDetailData()
    /**
     * Selects which list loadMore extends; it starts on tasks.
     */
    private var loadMode = LOAD_MORE_TASK

    fun setLoadMode(mode: Int) {
        // Only 0 selects tasks; any other value, such as 1 or 5, selects lessons.
        loadMode = if (mode == 0) LOAD_MORE_TASK else LOAD_MORE_LESSON
    }

    /***************************************
     * 详情信息
     */
    fun refreshDetail() {
        // loadDetail shows no spinner itself, so retries go through this method to get one.
        detailView?.showLoading()
        loadDetail()
    }

    fun loadDetail() {
        val id: Long = this.classId ?: -1L
        if (id < 0) {
            detailView?.showStatus(10, -1, null,
                    View.OnClickListener {
                        detailView?.showLoading()
                        refreshDetail()
                    })
        } else {
            ApiClient.getInstance().serverApi
                    .getClassDetail(id, 1, 3, 1, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // Order matters: status is hidden and the detail cached before
                                // onDataLoaded, so the view can read getClassDetail inside that
                                // callback.
                                detailView?.hideStatus()
                                this.data.classDetail = it.data
                                detailView?.onDataLoaded()
                            },
                            {
                                // On failure, tapping the error status clears it and restarts the
                                // full detail load.
                                detailView?.hideStatus()
                                detailView?.showStatus(10, -1, null,
                                        View.OnClickListener {
                                            detailView?.clearStatus()
                                            refreshDetail()
                                        })
                            }
                    )
        }
    }

    /**
     * Null until the first successful detail load.
     */
    fun getClassDetail(): ClassDetail? {
        return data.classDetail
    }

    /***************************************
     * 学习任务
     */
    fun loadTasks() {
        val id: Long = this.classId ?: -1L
        if (id < 0) {
            taskView?.showStatus(21, -1, null,
                    View.OnClickListener {
                        taskView?.showLoading()
                        refreshDetail()
                    })
        } else {
            // The spinner is shown only when a request is actually sent.
            taskView?.showLoading()
            ApiClient.getInstance().serverApi
                    .listClassTasks(id, 0, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // Both branches clear the status and stop pull-to-refresh before
                                // anything else.
                                taskView?.clearStatus()
                                taskView?.setRefreshing(false)
                                // Replaces the whole cached task response, dropping any pages that
                                // loadMore appended earlier.
                                this.data.taskData = it.data
                                taskView?.onTaskLoaded()
                            },
                            {
                                taskView?.clearStatus()
                                taskView?.setRefreshing(false)
                                taskView?.showStatus(21, -1, null,
                                        View.OnClickListener {
                                            taskView?.hideStatus()
                                            // Retrying here reruns only the task request, not the
                                            // detail load.
                                            loadTasks()
                                        })
                            }
                    )
        }
    }

    fun getTaskList(): List<ClassTaskTypeBean>? {
        return this.data.getTaskList()
    }

    /***************************************
     * 课程
     */
    fun loadLessons() {
        val id: Long = this.classId ?: -1L
        if (id < 0) {
            lessonView?.showStatus(21, -1, null,
                    View.OnClickListener {
                        lessonView?.showLoading()
                        refreshDetail()
                    })
        } else {
            lessonView?.showLoading()
            ApiClient.getInstance().serverApi
                    .listClassContents(id, 0, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // The reply is converted to a string and parsed by
                                // AppHelper.parseLessonFeed. The parsed feed replaces any earlier
                                // pages.
                                val feedData = AppHelper.parseLessonFeed(it.toString())
                                this.data.lessonData = feedData
                                lessonView?.clearStatus()
                                lessonView?.setRefreshing(false)
                                lessonView?.onLessonLoaded()
                            },
                            {
                                lessonView?.clearStatus()
                                lessonView?.setRefreshing(false)
                                lessonView?.showStatus(21, -1, null,
                                        View.OnClickListener {
                                            lessonView?.hideStatus()
                                            loadLessons()
                                        })
                            }
                    )
        }
    }

    fun getLessonList(): List<Any>? {
        return this.data.getLessonList()
    }

    /***************************************
     * 加载更多
     */
    companion object {
        /**
         * 加载更多任务
         */
        const val LOAD_MORE_TASK = 1
        /**
         * 加载更多课程
         */
        const val LOAD_MORE_LESSON = 2
    }

    /**
     * Requests the next page for the list chosen by setLoadMode, passing the current list size as
     * the start position. With no classId it returns without a request. Example: with 10 tasks
     * cached the call is listClassTasks(id, 10, 10), and a reply of 4 grows the list to 14. No
     * spinner or status is shown; failures only call showLoadMoreError.
     */
    fun loadMore() {
        when(loadMode) {
            LOAD_MORE_TASK -> {
                val id: Long = this.classId ?: return
                // If no task response is cached, the size counts as 0 and the request starts from
                // the beginning.
                val size = this.data.taskData?.dataList?.size ?: 0
                ApiClient.getInstance().serverApi
                        .listClassTasks(id, size, 10)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // Appends in place to the cached dataList. If taskData is
                                    // null, the reply is not stored.
                                    this.data.taskData?.dataList
                                            ?.addAll(it?.data?.dataList ?: ArrayList<ClassTaskTypeBean>())
                                    // Views read the grown list back through getTaskList.
                                    taskView?.onTaskDataChanged(null)
                                },
                                {
                                    taskView?.showLoadMoreError()
                                }
                        )
            }
            LOAD_MORE_LESSON -> {
                val id: Long = this.classId ?: return
                val size = this.data.lessonData?.dataList?.size ?: 0
                ApiClient.getInstance().serverApi
                        .listClassContents(id, size, 10)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    val result = AppHelper.parseLessonFeed(it.toString())
                                    // Appends the parsed page to the cached lesson dataList in
                                    // place; nothing is stored if no lesson feed is cached.
                                    this.data.lessonData?.dataList?.addAll(result.dataList)
                                    lessonView?.onLessonMoreLoaded()
                                },
                                {
                                    lessonView?.showLoadMoreError()
                                }
                        )
            }
        }
    }

    /**
     * Returns true when no task data is cached; otherwise the response's isAllTask() decides.
     */
    fun isAllTaskCompleted(): Boolean {
        return this.data.taskData?.isAllTask() ?: true
    }

    /**
     * Lesson counterpart: it reads the feed's isAllTask property and also returns true when
     * nothing is cached.
     */
    fun isAllLessonCompleted(): Boolean {
        return this.data.lessonData?.isAllTask ?: true
    }

}
