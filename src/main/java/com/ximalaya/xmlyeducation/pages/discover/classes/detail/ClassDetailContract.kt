/*
 * Declares the callbacks the class detail presenter drives. DetailView receives the class detail
 * itself. TaskView and LessonView add their own list callbacks on top of the refresh, status and
 * load-more error hooks they share through PageView.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.view.View
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean

/**
 * 班级详情 - 界面契约
 */
interface ClassDetailContract {
    /**
     * 页面 - 信息
     */
    interface DetailView {
        fun onDataLoaded()

        fun showLoading()
        fun hideStatus()

        /**
         * The presenter supplies a click listener that retries the failed load, so the status view
         * should wire it to its retry control.
         */
        fun showStatus(code: Int, position: Int, text: String?, listener: View.OnClickListener?)
        fun clearStatus()
    }

    /**
     * 页面 - 基类
     */
    interface PageView {
        fun setRefreshing(isRefreshing: Boolean)
        fun showLoading()
        fun hideStatus()
        fun clearStatus()
        fun showStatus(code: Int, position: Int, text: String?, listener: View.OnClickListener?)
        fun showLoadMoreError()
    }

    /**
     * 页面 - 任务
     */
    interface TaskView : PageView {
        fun onTaskLoaded()
        /**
         * After a load-more, the presenter calls this with null once it has appended to its own
         * cache. Implementations should reread the presenter's list rather than the argument.
         */
        fun onTaskDataChanged(newData: TrainDataBean?)
    }

    /**
     * 页面 - 课程
     */
    interface LessonView : PageView {
        fun onLessonLoaded()
        fun onLessonMoreLoaded()
    }
}
