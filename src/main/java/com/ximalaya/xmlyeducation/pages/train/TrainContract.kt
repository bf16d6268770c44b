/*
 * Defines the view contracts that the train presenter drives. A shared base covers refresh, status
 * and loading indicators, and a method-less root view is what the presenter is built with. The
 * train-list and exam-list views add content, empty-state and exam-detail callbacks.
 */
package com.ximalaya.xmlyeducation.pages.train

import android.view.View
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean

interface TrainContract {

    interface BaseTrainView {

        fun setRefreshing(refreshing: Boolean)

        fun showStatus(statusType: Int, retryTextResId: Int, cloudType: String?, listener: View.OnClickListener?)

        fun showNetworkError()

        fun clearStatus()

        fun hideStatus()

        fun showLoading()
    }

    interface TrainRootView

    interface TrainListView : BaseTrainView {

        fun showTrainData(data: TrainDataBean?)

        fun showTrainContent()

        fun showTrainEmpty()
    }

    interface ExamListView : BaseTrainView {

        fun showExamContent()

        fun showExamDetail(moduleId: Long)

        fun showMoreExams()

        fun showExamEmpty()
    }
}
