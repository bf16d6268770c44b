/*
 * Base presenter that drives the load cycle of a BaseView. startLoading resets both readiness
 * flags to true, then calls the subclass hooks prepareLoad and onLoadStart in that order, and
 * loadPage hands off to loadPageData. loadOnVisible either shows content or shows a retry status
 * whose click reruns destroy.
 */
package com.ximalaya.xmlyeducation.pages.discover.basekt

import android.view.View

abstract class BaseDiscoverPresenter(private val view:BaseView) : DiscoverContentPresenter {
    override fun loadPage(until: Int, pageSize: Int) {
        loadPageData(until,pageSize)
    }

    lateinit var mModel: BaseDiscoverModel
    private  var initialized = true
    private var visible = true
    private var errorShown = false
    fun getView() = view

    fun setInitialized(initialized: Boolean){
        this.initialized = initialized
    }

    fun setVisible(visible: Boolean){
        this.visible = visible
    }

    private fun resetState() {
        initialized = true
        visible = true
    }

    override fun destroy() {
        view.showLoading()
        startLoading()
    }

    private fun isReady():Boolean{
        return visible && initialized
    }

    override fun startLoading(){
        resetState()
        prepareLoad()
        onLoadStart()
    }

    fun loadOnVisible(visible:Boolean){
        // Content is shown when canLoad is true but a readiness flag is cleared. Otherwise, if
        // visible and both flags are set, a status with a retry listener appears and errorShown is
        // recorded so showContent can hide it later.
        if (canLoad() && !isReady()) {
            showContent()
        } else if(visible && isReady()) {
            getView().showStatus(10,
                    -1, "", View.OnClickListener {
                    getView().hideStatus()
                    destroy()
            })
            errorShown = true
        }
    }

    private fun showContent() {

        if (errorShown) {
            view.hideStatus()
            errorShown = false
        }
        view.setLoading(false)
        view.clearStatus()
    }

    abstract fun prepareLoad()

    abstract fun onLoadStart()

    abstract fun canLoad():Boolean

    abstract fun loadPageData(until: Int, pageSize: Int)
}
