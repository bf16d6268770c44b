/*
 * Shows a pull-to-refresh, paged list of classes and opens a class's detail screen when one is
 * tapped. onCreate wires the swipe layout, the recycler view and its RefreshAdapter, registers
 * ClassItemBinder and starts the first load. Refresh and load-more requests go to the presenter,
 * which calls back showClassList or showClasses, and both redraw the whole list from
 * presenter.classes.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.classlist

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView

import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

import java.io.Serializable

class ClassListActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener, ClassListContract.ClassListView, LoadMoreListener, SwipeRefreshListener {

    private val presenter = ClassListPresenter(this)
    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout
    lateinit var mRecycleView: RefreshRecycleView

    lateinit var mAdapter: RefreshAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout)
        mRecycleView = findViewById(R.id.swipe_target)
        mAdapter = RefreshAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        mRecycleView.adapter = mAdapter
        mRecycleView.layoutManager = manager
        mSwipeToLoadLayout.setOnRefreshListener(this)
        mRecycleView.setIRefreshMoreData(this)
        mRecycleView.setIGetData(mAdapter)
        mRecycleView.setIUpdateFooter(mAdapter)
        val itemBinder = ClassItemBinder(this)
        itemBinder.itemClickListener = { classBean: ClassBeanV2 ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_detail")).apply {
                putExtra("class_id", classBean.classId as Serializable?)
            })
        }
        mAdapter.register(ClassBeanV2::class.java, itemBinder)
        presenter.refresh()
    }

    override fun getContentFrameId() = R.id.content_framelayout

    override fun getTitleBar(): ToolbarHelper {
        // The toolbar is built once, lazily; later calls return the same toolbar, so the back
        // listener is attached only once.
        if (titleBar == null) {
            titleBar = ToolbarHelper(findViewById<View>(R.id.include) as Toolbar, this, R.layout.layout_class_list_toolbar)
            titleBar.customView.findViewById<ImageView>(R.id.mkc_navigator_back).setOnClickListener(this)
        }
        return titleBar
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            // The back arrow in the custom toolbar behaves like the system back key.
            R.id.mkc_navigator_back -> super.onBackPressed()
        }
    }

    override fun onRefresh() {
        presenter.loadFirstPage()
    }

    override fun onLoadMoreRequested() {
        presenter.loadNextPage()
    }

    override fun setRefreshing(refreshing: Boolean) {
        mSwipeToLoadLayout.isRefreshing = refreshing
    }

    override fun showClassList() {
        // Each read of presenter.classes refills the model's list, so it is read only once here.
        val data = presenter.classes
        if(data.isNotEmpty()) {
            mAdapter.setItems(data)
            if (presenter.hasMore()) {
                // The footer state depends on whether the presenter reports more data; the codes
                // pass to RefreshRecycleView unchanged.
                mRecycleView.addLoadMoreItem(1021)
            } else {
                mRecycleView.addLoadMoreItem(1010)
            }
            mAdapter.notifyDataSetChanged()
        } else {
            // With no classes at all, the list is replaced by an empty-state fragment.
            showStatusFragment(R.layout.fragment_none_class, null)
        }
    }

    override fun showClasses(classList: List<ClassBeanV2>?) {
        // The new page has already been appended to the model, so the argument is ignored and the
        // whole list is redrawn.
        showClassList()
    }

    companion object
}
