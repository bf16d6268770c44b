/*
 * Shows a pull-to-refresh, load-more list of the members of one training, whose id comes from the
 * "trainId" intent extra. The activity is the view for TrainMemberPresenter: a swipe calls
 * refreshData, reaching the list end calls loadMore, and the presenter answers on the main thread
 * through showMembers, appendMembers, setRefreshing and showLoadError. Each list callback replaces
 * the adapter's items with a whole list, adds a footer item whose code depends on
 * presenter.hasMoreData, then notifies the adapter. All views are assigned in onCreate before
 * loadFirstPage runs, because the lateinit fields are read by those callbacks.
 */
package com.ximalaya.xmlyeducation.pages.train.member

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBean
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

/**
 * @description 培训人员列表
 */
class TrainMemberActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), TrainMemberContract.View, LoadMoreListener, SwipeRefreshListener {

    lateinit var recycleView: RefreshRecycleView
    lateinit var adapter: RefreshAdapter
    lateinit var swipeToLoadLayout: SwipeToLoadLayout

    /**
     * Built when the activity is constructed, holding this activity as its view; the training id
     * is only supplied later, in onCreate.
     */
    private val presenter = TrainMemberPresenter(this)

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_member_list)
        titleBar.setTitle("培训成员")
        // A missing extra gives -1, which is still stored and sent as the id in later requests.
        presenter.setTrainId(intent.getLongExtra("trainId", -1))
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout)
        recycleView = findViewById(R.id.swipe_target)
        adapter = RefreshAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recycleView.setAdapter(adapter)
        recycleView.setLayoutManager(manager)
        swipeToLoadLayout.setOnRefreshListener(this)
        // The recycler view reports load-more requests to this activity and uses the adapter both
        // as its data source and as the updater for its footer item.
        recycleView.setIRefreshMoreData(this)
        recycleView.setIGetData(adapter)
        recycleView.setIUpdateFooter(adapter)
        val binder = TrainMemberViewBinder(this)
        // A tap opens a VIEW intent carrying the member's uid as "user_id"; a member with a null
        // uid does nothing.
        binder.itemClickListener = { bean ->
            bean.uid?.let { uid ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://member_page")).putExtra("user_id", uid))
            }
        }
        // Every TrainMemberBean item in the adapter is drawn by this binder.
        adapter.register(TrainMemberBean::class.java, binder)
        presenter.loadFirstPage()
    }

    override fun getContentFrameId(): Int {
        return R.id.content_framelayout
    }

    override fun onRefresh() {
        //下拉刷新
        presenter.refreshData()
    }

    override fun onLoadMoreRequested() {
        //上拉加载更多
        presenter.loadMore()
    }

    /**
     * Called after loadMore with the whole list built up so far, so setItems replaces the rows
     * rather than adding to them.
     */
    override fun showMembers(data: List<TrainMemberBean>) {
        adapter.setItems(data)
        if (presenter.hasMoreData()) {
            recycleView.addLoadMoreItem(1021)
        } else {
            recycleView.addLoadMoreItem(1010)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Called after the first load and after a refresh; despite its name it replaces all rows, and
     * an empty result shows an empty-state fragment instead of the list.
     */
    override fun appendMembers(data: List<TrainMemberBean>) {
        if (data.isNotEmpty()) {
            adapter.setItems(data)
            if (presenter.hasMoreData()) {
                recycleView.addLoadMoreItem(1021)
            } else {
                recycleView.addLoadMoreItem(1010)
            }
            adapter.notifyDataSetChanged()
        } else {
            showStatusFragment(R.layout.fragment_none_current_exam, null)
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        swipeToLoadLayout.isRefreshing = refreshing
    }

    /**
     * Only the list footer is switched to its error state; rows already shown stay.
     */
    override fun showLoadError() {
        recycleView.showError()
        adapter.notifyDataSetChanged()
    }

}
