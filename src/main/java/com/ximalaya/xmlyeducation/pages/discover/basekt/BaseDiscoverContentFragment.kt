/*
 * Base fragment for a discover tab that shows a vertical list with pull-to-refresh and load-more.
 * onCreateView inflates the layout, builds the RefreshAdapter and item list, and wires the
 * recycler and swipe layout back to this fragment. It then calls the subclass hooks setupAdapter,
 * setupRecycler and setupListeners in that order. A subclass supplies a DiscoverContentPresenter
 * through setPresenter, and swipe refresh, load-more and activity creation are forwarded to it.
 * The presenter reports back through the BaseView methods, and the loading flag shared by
 * onRefresh and setLoading makes repeated state reports no-ops.
 */
package com.ximalaya.xmlyeducation.pages.discover.basekt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseTabFragment
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseDiscoverContentFragment : BaseTabFragment(), BaseView, LoadMoreListener, SwipeRefreshListener {

    private var recycleView:RefreshRecycleView? = null
    lateinit var mAdapter:RefreshAdapter
    private var loading:Boolean = false
    private var presenter: DiscoverContentPresenter? = null
    lateinit var mCategoryBinder: GoodCourseCategoryAdapter
    lateinit var mItems:MutableList<Any>
    /**
     * Reset to 0 by onRefresh and set directly by findView; read back through getPageIndex.
     */
    private var pageIndex=0
    private var discoverController:DiscoverHost? = null
    private var viewCache:HashMap<Any, Any>? = null
    private var swipeLayout:SwipeToLoadLayout? = null


    /**
     * Returns null until onCreateView has run.
     */
    fun getTip():RefreshRecycleView?{
        return recycleView
    }

    fun findView(findViewByIdInt:Int) {

        this.pageIndex = findViewByIdInt
    }

    fun  getPageIndex() = pageIndex

    /**
     * 设置列表适配器
     */
    abstract fun setupAdapter()

    /**
     * 设置监听
     */
    abstract fun setupListeners()

    abstract fun setupRecycler()

    /**
     * 发送加载请求
     */
    abstract fun lazyLoad()

    abstract fun loadIfVisible()

    protected fun setPresenter(presenter: DiscoverContentPresenter?) {
        this.presenter = presenter

    }

    protected fun getPresenter() = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_inner_course_list, container, false)
        recycleView = view?.findViewById(R.id.recycler_view)
        swipeLayout = view?.findViewById(R.id.swipe_to_load_layout)
        swipeLayout?.setOnRefreshListener(this)
        // mAdapter and mItems are lateinit and first assigned here, so subclasses may touch them
        // only from the hooks called below or later.
        mAdapter = RefreshAdapter()
        mItems = mutableListOf()
        mAdapter.setItems(mItems)
        recycleView?.setAdapter(mAdapter)
        recycleView?.setIUpdateFooter(mAdapter)
        recycleView?.setIGetData(mAdapter)
        val layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recycleView?.setLayoutManager(layoutManager)
        // These hooks run after the adapter and layout manager are attached, so subclasses can
        // extend that setup rather than replace it.
        setupAdapter()
        setupRecycler()
        //上拉加载更多
        recycleView?.setIRefreshMoreData(this@BaseDiscoverContentFragment)
        setupListeners()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the first load once the activity exists; in BaseDiscoverPresenter, destroy shows
        // the loading view and then calls startLoading.
        presenter?.destroy()
    }

    override fun onRefresh() {
        pageIndex = 0
        // Set before startLoading so a setLoading(true) report from the presenter returns early,
        // while setLoading(false) still ends the refresh indicator.
        loading = true
        presenter?.run {
            startLoading()
        }
        discoverController?.initEmptyView()
    }

    override fun onLoadMoreRequested() {

        // Asks for 10 items counted from two less than the current list size; with 12 items this
        // calls loadPage(10, 10).
        presenter?.loadPage(mItems.size-2, 10)
    }

    override fun setLoading(isLoading: Boolean) {
        // Repeated values are ignored, so the refresh indicator and the list redraw change only on
        // a real switch; turning loading off redraws the whole list.
        if (loading == isLoading) {
            return
        }
        loading = isLoading
        swipeLayout?.isRefreshing = isLoading
        if(!isLoading){
            mAdapter.notifyDataSetChanged()
        }
    }


    override fun showError() {
        ToastUtils.showToast(this.activity)
    }

    override fun clearStatus() {
        super.clearStatus()
        // The presenter's showContent calls clearStatus, so the subclass request is sent from
        // here.
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loading is only attempted when the tab becomes visible; hiding it does nothing.
        if (isVisibleToUser) {
            loadIfVisible()
        }
    }

    override fun getContentFrameId() = R.id.content_framelayout

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.run {
            viewCache?.clear()
        }
    }

}
