/*
 * Drives the member list: each load fetches through TrainMemberModel on the io scheduler and hands
 * the result to the view on the Android main thread. loadFirstPage and refreshData request offset
 * 0 and replace the stored page, while loadMore requests from the current list size and merges the
 * new rows into the stored page. A failed first load or refresh shows a retry status that runs
 * loadFirstPage again; a failed loadMore only puts the footer into its error state. setTrainId has
 * to come first, since without an id requestPage returns null and the safe-call chain skips the
 * request.
 */
package com.ximalaya.xmlyeducation.pages.train.member

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrainMemberPresenter(val view: TrainMemberContract.View) {

    private val model = TrainMemberModel()

    fun loadFirstPage() {
        view.showLoading()
        model.requestPage(0)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // The loading status is cleared before the list is shown.
                    view.clearStatus()
                    model.pageData = it
                    view.appendMembers(model.getMembers())
                }, {
                    view.clearStatus()
                    view.showStatus(10, -1, null, View.OnClickListener {
                        view.hideStatus()
                        loadFirstPage()
                    })
                })
    }

    fun refreshData() {
        model.requestPage(0)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // The swipe spinner is stopped in both the success and the error branch.
                    view.setRefreshing(false)
                    model.pageData = it
                    view.appendMembers(model.getMembers())
                }, {
                    view.setRefreshing(false)
                    view.showStatus(10, -1, null, View.OnClickListener {
                        view.hideStatus()
                        loadFirstPage()
                    })
                })
    }

    fun loadMore() {
        model.requestPage(null)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    model.appendMembers(it?.data?.dataList)
                    // The list is read back from the stored page after merging; if no page is
                    // stored the merge did nothing and an empty list is shown.
                    val data = model.pageData?.data?.dataList ?: ArrayList()
                    view.showMembers(data)
                }, {
                    view.showLoadError()
                })
    }

    fun hasMoreData(): Boolean {
        // Both counts fall back to 0; for example, totalCount 45 with 40 members loaded gives
        // false, and with 45 loaded gives true.
        return (model.pageData?.data?.totalCount ?: 0) <= (model.pageData?.data?.dataList?.size ?: 0)
    }

    fun setTrainId(long: Long) {
        model.trainId = long
    }

}
