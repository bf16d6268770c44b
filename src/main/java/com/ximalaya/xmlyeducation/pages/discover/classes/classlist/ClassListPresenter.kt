/*
 * Loads classes page by page through ApiClient and drives a ClassListView with the results.
 * Requests run on the io scheduler and results arrive on the main thread, so all view calls happen
 * there. loadFirstPage replaces the model's data, while loadNextPage appends to it and uses the
 * loaded item count as its offset.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.classlist

import android.view.View

import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.xmlyeducation.network.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClassListPresenter(view: ClassListContract.ClassListView) {

    var view: ClassListContract.ClassListView = view
        private set

    fun refresh(){
        view.showLoading()
        loadFirstPage()
    }

    private val model = ClassListModel()

    val classes: List<ClassBeanV2> get() = model.fillClasses()

    fun loadFirstPage(){
        // The first page starts at 0, and a response with ret -1 is handled like a network
        // failure.
        ApiClient.getInstance().serverApi.listClassesV2(0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.clearStatus()
                    view.setRefreshing(false)
                    if(it.ret != -1){
                        model.classList = it.data
                        view.showClassList()
                    } else {
                        showErrorPlaceholder()
                    }
                }, {
                    view.clearStatus()
                    view.setRefreshing(false)
                    showErrorPlaceholder()
                })
    }
    
    fun showErrorPlaceholder(){
        // The retry button on the error status hides that status and restarts the full first-page
        // load.
        view.showStatus(10, -1, null, View.OnClickListener {
            view.hideStatus()
            refresh()
        })
    }

    fun loadNextPage(){
        // With 20 items loaded, this requests listClassesV2(20, 10).
        ApiClient.getInstance().serverApi.listClassesV2(model.dataSize, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.setRefreshing(false)
                    it.data?.dataList?.let {
                        // If no first page has been stored, classList is null and the new items
                        // are dropped.
                        model.classList?.dataList?.addAll(it)
                    }
                    view.showClasses(it.data?.dataList)
                }, {
                    view.setRefreshing(false)
                    view.showStatus(10, -1, null, View.OnClickListener {
                    view.hideStatus()
                    refresh()
                })
                })
    }

    fun hasMore() = model.hasMoreData()

}
