/*
 * Loads train and exam lists from the server API for two tabs and keeps each tab's results in a
 * TrainDataStore. It tells whichever list views are attached what to show. Requests run on the io
 * scheduler and deliver on the main thread. A refresh hides the status and shows loading before
 * requesting ten items from offset 0, while loadNextPage requests ten more from the current stored
 * count. The list views are assigned from outside after construction, and every call on them is
 * null-safe, so results that arrive before attachment are stored but not displayed.
 */
package com.ximalaya.xmlyeducation.pages.train

import android.util.Log
import android.view.View
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.bean.train.TrainListBean
import com.ximalaya.xmlyeducation.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class TrainPresenter(private val view: TrainContract.TrainRootView) {
    /**
     * Set by TrainPagerAdapter when it hands out the fragments; while null, every update meant for
     * this view is skipped.
     */
    var trainListView: TrainContract.TrainListView? = null
    var examListView: TrainContract.ExamListView? = null
    /**
     * Starts at 1 (TRAIN_TAB_REQUIRED). The list requests keep the tab they were sent for, so a
     * tab switch during a request still stores the result in that tab's slot.
     */
    var tabType: Int = TRAIN_TAB_REQUIRED
        private set
    /**
     * Selects what loadNextPage pages: native mode pages trains and web mode pages exams; native
     * until setViewMode is called.
     */
    private var viewMode: Int = VIEW_MODE_NATIVE
    private val dataStore = TrainDataStore()

    fun setViewMode(mode: Int) {
        // Only 0 selects native, so setViewMode(1) and setViewMode(-1) both give VIEW_MODE_WEB.
        viewMode = if (mode == 0) VIEW_MODE_NATIVE else VIEW_MODE_WEB
    }

    fun refreshTrainList() {
        trainListView?.hideStatus()
        trainListView?.showLoading()
        loadTrainList()
    }

    fun refreshExamList() {
        examListView?.hideStatus()
        examListView?.showLoading()
        loadExamList()
    }

    /**
     * Stamps every item in the response with the given tab and returns the same object; a null
     * data or dataList leaves it unchanged.
     */
    private fun mergeTrainList(data: TrainListBean, tabType: Int): TrainListBean {
        data.data?.dataList?.forEach { it.type = tabType }
        return data
    }

    fun loadExamDetail(moduleId: Long?) {
        // Exam detail opens only on the required tab and with a known module id; otherwise the
        // call does nothing.
        if (tabType != TRAIN_TAB_REQUIRED || moduleId == null) return
        Exam.requestExam(moduleId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer { exam ->
                            if (exam.userExamStatus != 3) {
                                // Only when the fetched status is not 3 is the item dropped from
                                // the store by module id and the detail shown; otherwise the
                                // success path changes nothing.
                                dataStore.removeExamItem(moduleId)
                                examListView?.showExamDetail(moduleId)
                            }
                        },
                        // errors are reported to the exam list view
                        Consumer<Throwable> { examListView?.showNetworkError() }
                )
    }

    private fun requestExamList() {
        val requestTab = tabType
        ApiClient.getInstance().serverApi
                .listExamTasks(requestTab, 0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response ->
                            examListView?.clearStatus()
                            // A null response data yields a null slice, which still overwrites the
                            // tab's slot.
                            val slice = response.data?.toExamList(requestTab, 2)
                            // Tab 2 fills the second slot; tab 1 and any other value fill the main
                            // slot.
                            when (requestTab) {
                                TRAIN_TAB_APPOINTED -> dataStore.secondExamPage = slice
                                else -> dataStore.mainExamPage = slice
                            }
                            examListView?.showExamContent()
                            examListView?.setRefreshing(false)
                        },
                        Consumer {
                            // The requested tab's slot is reset before the error status appears.
                            // The retry listener hides the status, and refreshExamList then shows
                            // loading and issues the request again.
                            dataStore.resetExamSlot(requestTab)
                            examListView?.clearStatus()
                            examListView?.showStatus(
                                    10,
                                    -1,
                                    null,
                                    View.OnClickListener {
                                        examListView?.hideStatus()
                                        refreshExamList()
                                    }
                            )
                            examListView?.setRefreshing(false)
                        }
                )
    }

    private fun requestTrainList() {
        val requestTab = tabType
        ApiClient.getInstance().serverApi
                .listTrains(requestTab, 0, 0, 0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response ->
                            trainListView?.clearStatus()
                            // The presenter's own stamping method, not the store's merge, so the
                            // whole response replaces the tab's slot.
                            val typed = mergeTrainList(response, requestTab)
                            when (requestTab) {
                                TRAIN_TAB_APPOINTED -> dataStore.secondTrainList = typed
                                else -> dataStore.mainTrainList = typed
                            }
                            trainListView?.showTrainContent()
                            trainListView?.setRefreshing(false)
                        },
                        Consumer {
                            // The failure path matches the exam list: the slot is reset, the
                            // status is cleared, an error status with a retry listener is shown,
                            // and the spinner is stopped.
                            dataStore.resetTrainSlot(requestTab)
                            trainListView?.clearStatus()
                            trainListView?.showStatus(
                                    10,
                                    -1,
                                    null,
                                    View.OnClickListener {
                                        // Retry goes through refreshTrainList, which reads tabType
                                        // afresh, so it fetches the tab that is current when it is
                                        // tapped, not requestTab.
                                        trainListView?.hideStatus()
                                        refreshTrainList()
                                    }
                            )
                            trainListView?.setRefreshing(false)
                        }
                )
    }

    /**
     * tabType is set back to the required tab only by initTabs.
     */
    fun switchTabAndRefresh() {
        tabType = TRAIN_TAB_APPOINTED
        refreshTrainList()
        refreshExamList()
    }

    fun loadNextPage() {
        // Dispatch depends on viewMode, not on tabType.
        when (viewMode) {
            VIEW_MODE_NATIVE -> loadMoreTrains()
            VIEW_MODE_WEB -> loadMoreExams()
        }
    }

    /**
     * Resets to the required tab and shows only main-slot data, without any request. A null or
     * empty train list or exam page shows the empty state; otherwise it shows content.
     */
    fun initTabs() {
        tabType = TRAIN_TAB_REQUIRED
        val trainData = dataStore.mainTrainList
        if (trainData?.data?.dataList.isNullOrEmpty()) {
            trainListView?.showTrainEmpty()
        } else {
            trainListView?.hideStatus()
            trainListView?.showTrainContent()
        }
        val examData = dataStore.mainExamPage
        if (examData == null || examData.list.isNullOrEmpty()) {
            examListView?.showExamEmpty()
        } else {
            examListView?.hideStatus()
            examListView?.showExamContent()
        }
    }

    /**
     * Tab 2 reads the second slot and any other value reads the main slot.
     */
    fun getTrainItems(): List<Any> = when (tabType) {
        TRAIN_TAB_APPOINTED -> dataStore.buildSecondTrainItems()
        else -> dataStore.buildMainTrainItems()
    }

    fun getExamItems(): List<Any> = when (tabType) {
        TRAIN_TAB_REQUIRED -> dataStore.buildMainExamItems()
        TRAIN_TAB_APPOINTED -> dataStore.buildSecondExamItems()
        else -> dataStore.buildMainTrainItems()
    }

    /**
     * A page that has not been stored yet (null) counts as true.
     */
    fun hasMoreExams(): Boolean = when (tabType) {
        TRAIN_TAB_APPOINTED -> dataStore.secondExamPage?.isConsistent() ?: true
        else -> dataStore.mainExamPage?.isConsistent() ?: true
    }

    /**
     * Likewise, a train list that has not been stored yet reports true.
     */
    fun isAllTrainDone(): Boolean = when (tabType) {
        TRAIN_TAB_APPOINTED -> dataStore.secondTrainList?.isAllTrain() ?: true
        else -> dataStore.mainTrainList?.isAllTrain() ?: true
    }

    fun loadTrainList() {
        requestTrainList()
    }

    fun loadExamList() {
        requestExamList()
    }

    /**
     * Gives the offset for the next exam page; for example, 10 stored exams request offset 10 with
     * count 10.
     */
    private fun countCurrentExams(): Int = when (tabType) {
        TRAIN_TAB_APPOINTED -> dataStore.secondExamPage?.list?.size ?: 0
        else -> dataStore.mainExamPage?.list?.size ?: 0
    }

    /**
     * Unlike a refresh, paging shows no loading state and leaves the status alone; a failure only
     * shows the network error and logs it.
     */
    private fun loadMoreExams() {
        val requestTab = tabType
        ApiClient.getInstance().serverApi
                .listExamTasks(requestTab, countCurrentExams(), 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response ->
                            dataStore.mergeExamData(response, requestTab)
                            examListView?.showMoreExams()
                        },
                        Consumer { throwable ->
                            examListView?.showNetworkError()
                            LogUtils.d(javaClass.simpleName, Log.getStackTraceString(throwable))
                        }
                )
    }

    private fun loadMoreTrains() {
        val requestTab = tabType
        // The store's item count for the captured tab goes in the fourth argument, where a refresh
        // passes 0.
        ApiClient.getInstance().serverApi
                .listTrains(requestTab, 0, 0, dataStore.countItems(requestTab), 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response ->
                            dataStore.mergeTrainList(response, requestTab)
                            // The slot shown is chosen by tabType as it is when the response
                            // arrives.
                            val stored = when (tabType) {
                                TRAIN_TAB_APPOINTED -> dataStore.secondTrainList
                                else -> dataStore.mainTrainList
                            }
                            trainListView?.showTrainData(stored?.data)
                        },
                        Consumer { throwable -> LogUtils.d(javaClass.simpleName, Log.getStackTraceString(throwable)) }
                )
    }

    /**
     * The tab values are passed as the first argument of both list APIs, while the view modes are
     * compared only inside this class.
     */
    companion object {
        private const val TRAIN_TAB_REQUIRED = 1
        private const val TRAIN_TAB_APPOINTED = 2
        private const val VIEW_MODE_NATIVE = 3
        private const val VIEW_MODE_WEB = 4
    }
}
