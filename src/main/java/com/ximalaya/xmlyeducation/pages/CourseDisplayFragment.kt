/*
 * Base fragment for a paged, pull-to-refresh course list driven by a CoursePager presenter that
 * each subclass supplies. The presenter is created in onCreate and disposed in onDestroy. The
 * adapter reads the presenter's course list on every bind instead of keeping its own copy, so
 * showData only has to notify it. Swipe gestures call refresh or loadMore on the presenter. The
 * presenter's callbacks stop the spinners and either put an empty-state or network-error child
 * fragment into the content frame or remove it when content arrives.
 */
package com.ximalaya.xmlyeducation.pages

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.xmlyeducation.utils.ApiError
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class CourseDisplayFragment : Fragment(), CoursePager.PagerView {
    var presenter: CoursePager? = null
        private set

    protected lateinit var recyclerView: RecyclerView

    private var currentFragment: Fragment? = null

    private var adapter: RecyclerView.Adapter<CourseAdapter.CourseViewHolder>? = null

    private val emptyText: String? = ""

    private val noCoursesFragmentLazy = lazy {
        NoCourseNotificationFragment()
    }

    private val noCoursesFragment by noCoursesFragmentLazy

    /**
     * Built on the first network error and reused after that; its retry action asks the presenter
     * to refresh.
     */
    private val networkErrorFragmentLazy = lazy {
        NetWorkErrorFragment().also {
            it.listener = object : NetWorkErrorFragment.ErrorActionListener {
                override fun onErrorAction(fragment: NetWorkErrorFragment) {
                    this@CourseDisplayFragment.presenter?.refresh()
                }
            }
        }
    }

    private val networkErrorFragment by networkErrorFragmentLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onDestroy() {
        // A page that comes after this would find no view.
        presenter?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_data_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter holds no data of its own: it asks the presenter each time and falls back to
        // an empty list while the presenter is null.
        adapter = object : CourseAdapter() {
            override fun getCourses(): List<CourseRecordEntity> {
                return presenter?.getCourseList() ?: emptyList<CourseRecordEntity>()
            }

        }.apply {
            // A tapped course opens its album page, passing the course id and a fixed title
            // string.
            setItemClickListener { _, data ->
                val intent = Intent(context, CourseAlbumActivity::class.java)
                intent.putExtra("courseId", data.courseId)
                intent.putExtra("title", "未知")
                startActivity(intent)
            }
        }

        recyclerView = view.findViewById<RefreshRecycleView>(R.id.swipe_target)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        view.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).apply {
            setLoadMoreEnabled(true)
            setRefreshEnabled(true)
        }

        view.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnLoadMoreListener {
            presenter?.loadMore()
        }

        view.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnRefreshListener {
            // Load-more is switched back on with every refresh because showContent turns it off
            // once the presenter reports no more data.
            view.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setLoadMoreEnabled(true)
            presenter?.refresh()
        }

        // Puts the layout into its refreshing state as soon as the view is created.
        view.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = true
    }

    /**
     * The list argument is not used, because the adapter reads the presenter's list directly.
     */
    override fun showData(list: List<CourseRecordEntity>) {
        adapter?.notifyDataSetChanged()
    }

    override fun showNoMore() {
    }

    override fun showError(err: ApiError) {
        // This and the other view-state callbacks require the fragment's view to exist; view!!
        // throws once it is gone.
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = false
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isLoadingMore = false
        context?.let {
            ToastUtils.showToast(it, err.errorMessage ?: "内部错误", Toast.LENGTH_SHORT)
        }
    }

    override fun showContent() {
        // Takes away whichever empty or error fragment was shown last; nothing happens if none has
        // been shown.
        removeChildFragment()
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = false
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isLoadingMore = false
        presenter?.also {
            // When there are no more pages, load-more stays off until the next pull-to-refresh
            // turns it on again.
            if (it.isNoMoreData()) {
                view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setLoadMoreEnabled(false)
            }
        }
    }

    override fun showLoadingMore() {
        // Scrolls the list down by 110 dp, converted to pixels for this screen.
        val offset = DpUtils.dpToPxInt(context, 110)
        recyclerView.scrollBy(0, offset)
    }

    override fun showEmpty() {
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = false
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isLoadingMore = false
        showChildFragment(noCoursesFragment)
    }

    override fun showNetworkError() {
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = false
        view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isLoadingMore = false
        showChildFragment(networkErrorFragment)
    }

    protected abstract fun createPresenter(): CoursePager

    /**
     * replace swaps out whatever is in the content frame, and commitNowAllowingStateLoss applies
     * the change at once without throwing after state has been saved.
     */
    private fun showChildFragment(fragment: Fragment) {
        currentFragment = fragment
        childFragmentManager.beginTransaction()
                .replace(R.id.content_framelayout, fragment)
                .commitNowAllowingStateLoss()
    }

    private fun removeChildFragment() {
        currentFragment?.let {
            childFragmentManager.beginTransaction()
                    .remove(it)
                    .commitNowAllowingStateLoss()
        }
    }

}
