/*
 * Loads the study task list in the background, keeps the latest response in a TaskListStore, and
 * tells the view on the main thread. The view then pulls the rows and the total count, which are
 * rebuilt from the stored response on each call, so both fall back to empty or zero before data
 * arrives.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper
import io.reactivex.android.schedulers.AndroidSchedulers

class StudyTrainPresenter(val view: StudyTrainContract.View) : StudyTrainContract.Presenter {

    //数据的缓存池
    private val taskStore = TaskListStore()

    fun fetchTrainList() {
        ApiClient.getInstance().serverApi.listTasks(1, 3, 0, 3)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe ({
                    // This replaces the previous response, so getItems and getCount reflect only
                    // the latest result.
                    taskStore.taskList = it.typedValue
                    // Copies each entry's type onto its item so the item carries the type on its
                    // own.
                    taskStore.taskList?.data?.dataList?.forEach { bean ->
                        bean.item?.type = bean.type
                    }
                    view.onDataLoaded()
                }, {
                    // When the wrapper reports a cache success, the view is not told; any other
                    // error still calls onDataLoaded, so the view reads whatever the store holds.
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                        // 缓存已成功时不通知界面
                    } else {
                        view.onDataLoaded()
                    }
                })

    }

    override fun loadData() {
        fetchTrainList()
    }

    /**
     * 获取学习任务
     */
    override fun getItems(): MutableList<Any> {
        // A new list is built on each call; with no stored response it is empty.
        return taskStore.taskList?.data?.toTrainExamList()?.toMutableList() ?: arrayListOf()
    }

    override fun getCount(): Int {
        // This is the server's totalCount, not the size of getItems; with no response it is 0.
        return taskStore.taskList?.data?.totalCount ?: 0
    }

}
