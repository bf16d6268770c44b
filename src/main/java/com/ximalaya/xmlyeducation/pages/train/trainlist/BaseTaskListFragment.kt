/*
 * A base fragment for paged train lists. It inflates the shared list layout and wires a
 * swipe-to-refresh container and a RefreshRecycleView to one RefreshAdapter. It also sends
 * load-more requests to the presenter. Subclasses register their item binders on adapter after
 * calling super.onCreateView, and they supply onRefresh. The presenter is nullable and set from
 * outside; while it is null, load-more and refresh calls do nothing.
 */
package com.ximalaya.xmlyeducation.pages.train.trainlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseTabFragment
import com.ximalaya.xmlyeducation.pages.train.TrainContract
import com.ximalaya.xmlyeducation.pages.train.TrainPresenter
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseTaskListFragment : BaseTabFragment(),
        TrainContract.BaseTrainView, LoadMoreListener,
        SwipeRefreshListener {
    /**
     * These lateinit views are assigned in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recycleView: RefreshRecycleView
    lateinit var adapter: RefreshAdapter
    lateinit var swipeToLoadLayout: SwipeToLoadLayout

    var presenter: TrainPresenter? = null

    /**
     * Reached through the setIRefreshMoreData(this) registration on recycleView in onCreateView.
     */
    override fun onLoadMoreRequested() {
        presenter?.loadNextPage()
    }

    override fun getContentFrameId(): Int {
        return R.id.content_framelayout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_train_exam_class_list, container, false)
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout)
        recycleView = view.findViewById(R.id.swipe_target)
        adapter = RefreshAdapter()
        // If the fragment has no context, it returns null after the views are found but before the
        // adapter and listeners are attached.
        val context = context ?: return null
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycleView.adapter = adapter
        recycleView.layoutManager = layoutManager
        swipeToLoadLayout.setOnRefreshListener(this)
        // The list reports load-more to this fragment and uses adapter both as its data source and
        // as its footer updater, which addLoadMoreItem in subclasses relies on.
        recycleView.setIRefreshMoreData(this)
        recycleView.setIGetData(adapter)
        recycleView.setIUpdateFooter(adapter)
        return view
    }

    /**
     * Lets the presenter show or hide the pull-to-refresh spinner.
     */
    override fun setRefreshing(refresh: Boolean) {
        swipeToLoadLayout.isRefreshing = refresh
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
