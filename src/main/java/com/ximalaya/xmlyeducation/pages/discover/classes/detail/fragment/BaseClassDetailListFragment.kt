/*
 * Shared base for the class-detail tab fragments. It inflates a swipe layout around a refreshable
 * list and wires one RefreshAdapter to that list for items and footer updates. It sends load-more
 * events to a ClassDetailPresenter taken from the host activity. Subclasses register their item
 * binders on mAdapter after calling super.onCreateView, then push presenter data into it. Because
 * the presenter is scoped to the activity, tabs hosted by the same activity share one presenter
 * instance.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseTabFragment
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailContract
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailPresenter
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseClassDetailListFragment : BaseTabFragment(),ClassDetailContract.PageView,LoadMoreListener, SwipeRefreshListener {
    /**
     * These lateinit fields are set only in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecycleView: RefreshRecycleView
    lateinit var mAdapter: RefreshAdapter
    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout

    /**
     * Returns null when the fragment has no activity, and callers use ?.run, so presenter calls
     * are then skipped silently.
     */
    fun getPresenter():ClassDetailPresenter?{
        return activity?.run {
            ViewModelProviders.of(this).get(ClassDetailPresenter::class.java)
        }
    }

    override fun getContentFrameId(): Int {
        return R.id.content_framelayout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_train_exam_class_list, container,false)
        mSwipeToLoadLayout = root.findViewById(R.id.swipeToLoadLayout)
        mSwipeToLoadLayout.run {
            // The pull-to-refresh gesture is switched off when the view is created.
            setRefreshEnabled(false)
        }

        mRecycleView = root.findViewById(R.id.swipe_target)
        mAdapter = RefreshAdapter()
        // The wiring runs only when a context exists; without one the method returns null with no
        // adapter or listeners attached, although the lateinit fields above are already set.
        this.context?.apply {
            var linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            mRecycleView.adapter = mAdapter
            mRecycleView.layoutManager = linearLayoutManager
            mSwipeToLoadLayout.setOnRefreshListener(this@BaseClassDetailListFragment)
            // The list calls back into this fragment for more data, and reads its items and
            // updates its footer through the same adapter.
            mRecycleView.setIRefreshMoreData(this@BaseClassDetailListFragment)
            mRecycleView.setIGetData(mAdapter)
            mRecycleView.setIUpdateFooter(mAdapter)
            return root
        }

        return null
    }

    /**
     * Called by the list when it wants the next page; the presenter answers through the subclass's
     * view callbacks.
     */
    override fun onLoadMoreRequested() {
        getPresenter()?.run {
            loadMore()
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        mSwipeToLoadLayout.run {
            setRefreshing(refreshing)
        }
    }

    /**
     * On a load-more failure the footer is put into its no-more state and the adapter is redrawn.
     */
    override fun showLoadMoreError() {
        mRecycleView.run {
            showNoMore()
            mAdapter.notifyDataSetChanged()
        }
    }

}
