/*
 * Lets the user pick lessons of a course one page of up to 50 at a time and queue them for
 * download. Each pull-to-refresh fetches the current page from the server, zips it with the first
 * emission of the course's local download records, then fills the adapter and the page label. The
 * page picker fragment is built from ranges derived from the server's total count, and choosing a
 * page stores its index and triggers another refresh. The download button splits the selection
 * into audio and video jobs, sets RESULT_OK, finishes and opens the downloading screen.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.transition.TransitionManager
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.ximalaya.ting.android.opensdk.util.NetworkType
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.pages.downloading.DownloadingActivity
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager
import com.ximalaya.xmlyeducation.utils.DownloadUtils
import com.ximalaya.xmlyeducation.utils.ToastUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_multi_download.*

/**
 * 批量下载activity
 */
class MultiDownloadActivity : AppCompatActivity() {

    lateinit var course: CourseBean
    lateinit var adapter: LessonChapterAdapter
    // Zero-based page index; together with pageSize it gives the request offset and picks the
    // range shown in the page label.
    var pageIndex = 0
    val pageSize = 50

    // Set from each server response; it stays 0 until the first page loads, which makes
    // buildPageRanges return null.
    private var totalCount = 0
    private var pageIndexFragment: PageIndexFragment? = null
    private var lessonsDisposable: Disposable? = null
    // Resolved on first access through the provider and then cached, so a missing service stays
    // null for the activity's life.
    val downloadService: DownloadRecordManager? by lazy(DownloadServiceProvider)

    private val recyclerView: RecyclerView
        get() = swipe_target


    /** Splits the lessons into 1-based (first, last) ranges of at most [pageSize] items. */
    private fun buildPageRanges(): List<Pair<Int, Int>>? {
        if (pageSize <= 0 || totalCount <= 0) {
            return null
        }
        val ranges = ArrayList<Pair<Int, Int>>()

        // Ceiling division, e.g. 120 lessons with pageSize 50 gives 2 + 1 = 3 pages, producing (1,
        // 50), (51, 100), (101, 120).
        val totalPage = totalCount / pageSize + if (totalCount % pageSize == 0) 0 else 1

        var begin = 1
        for (index in 0 until totalPage) {
            if (index != totalPage - 1) {
                val end = begin - 1 + pageSize
                val b = Pair(begin, end)
                ranges.add(b)
                begin = end + 1
            } else {
                val b = Pair(begin, totalCount)
                ranges.add(b)
                break
            }
        }
        return ranges
    }



    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    private fun showToastMessage(message: String) {
        ToastUtils.showToast(baseContext, message, Toast.LENGTH_SHORT)
    }

    private fun updatePageIndexArrow(isTop: Boolean, hasAnimation: Boolean = true) {
        if (hasAnimation) {
            // Animates the arrow rotation inside the page chooser row.
            TransitionManager.beginDelayedTransition(linearLayoutChoosePageIndex)
        }
        // 180 degrees while the picker is open, 0 when closed.
        imageViewPageIndexArrow.rotation = if (isTop) 180f else 0f
    }

    private fun removePageIndexFragment() {
        pageIndexFragment?.let {
            if (it.isAdded) {
                // Committing synchronously means isAdded is already false on return, which the
                // toggle click and onBackPressed rely on.
                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readCourseFromIntent()

        setContentView(R.layout.activity_multi_download)
        setSupportActionBar(toolbar)

        imageViewBack.setOnClickListener { finish() }

        adapter = LessonChapterAdapter(baseContext).apply {
            checkedChangedListener = {
                checkBoxChooseAll.apply {
                    // Only writes when the state differs, so the choose-all listener below is not
                    // fired again for no change.
                    if (isChecked != it) {
                        isChecked = it
                    }
                }
            }
            // Sums downloadSize over selected LessonBean items, counting anything else as 0; an
            // empty selection disables the button and clears the summary.
            selectionChangedListener = {
                val size = it.map { if (it is LessonBean) it.downloadSize else 0 }.sum()
                if (it.isEmpty()) {
                    buttonDownload.isEnabled = false
                    textViewSelectedDatasDescription.text = null
                } else {
                    buttonDownload.isEnabled = true
                    textViewSelectedDatasDescription.text = "已选择${it.size}条,共${TimeFormatUtils.formatFileSize(size.toLong())}"
                }
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(baseContext)
        // Unchecking clears the selection only when everything is selected, so when the adapter
        // unticks this box after a single item is deselected, the other selections survive.
        checkBoxChooseAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                adapter.selectAllAndNotify()
            } else if (adapter.isAllSelected()) {
                adapter.clearSelectionAndNotify()
            }
        }

        swipeToLoadLayout.apply {
            setLoadMoreEnabled(false)
            setRefreshEnabled(true)
            setOnRefreshListener {
                // Blocks choose-all and resets the selection UI while a page is loading; the
                // success and error callbacks make it clickable again.
                checkBoxChooseAll.apply {
                    isClickable = false
                    isChecked = false
                }
                buttonDownload.isEnabled = false
                textViewSelectedDatasDescription.text = null
                adapter.let {
                    it.setItems(null)
                    it.notifyDataSetChanged()
                }

                linearLayoutChoosePageIndex.visibility = View.INVISIBLE

                // Offset is pageIndex * pageSize, e.g. page 2 requests lessons from offset 100,
                // count 50.
                fetchLessons(course.courseId, course.mediaType, pageIndex * pageSize, pageSize)?.let { netObserver ->
                    val loacalObser = downloadService!!.observeRecords(course.courseId).firstOrError()
                    // Disposing the earlier request keeps a slow response for a previous page from
                    // overwriting the newly chosen one.
                    lessonsDisposable?.dispose()
                    lessonsDisposable = netObserver.zipWith(loacalObser)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                val (lessonBean, downloadRecords) = it

                                checkBoxChooseAll.isClickable = true
                                isRefreshing = false

                                // Records are handed over before the items, and one
                                // notifyDataSetChanged at the end redraws the list.
                                adapter.setDownloadedItems(downloadRecords)

                                setTotalCount(lessonBean.data.totalCount)
                                adapter.setItems(lessonBean.data.dataList)
                                linearLayoutChoosePageIndex.visibility = View.VISIBLE
                                // The label shows the 1-based range of the current page, e.g. "51
                                // - 100" for pageIndex 1.
                                buildPageRanges()?.get(pageIndex)?.let { b ->
                                    textViewPageIndex.text = "${b.first} - ${b.second}"
                                }
                                adapter.notifyDataSetChanged()
                            }, {
                                checkBoxChooseAll.isClickable = true
                                isRefreshing = false
                                it?.printStackTrace()
                                showToastMessage("数据加载失败，请下拉重试.")
                            })
                }
            }
            // Starts in the refreshing state so page 0 loads through the refresh listener above.
            isRefreshing = true
        }

        linearLayoutChoosePageIndex.setOnClickListener {
            // A click while the picker is showing closes it instead of opening a new one.
            pageIndexFragment?.let { fragment ->
                if (fragment.isAdded) {
                    updatePageIndexArrow(isTop = false)
                    removePageIndexFragment()
                    return@setOnClickListener
                }
            }

            // No ranges exist before the total count is known, so the picker is not shown.
            if (buildPageRanges() == null) return@setOnClickListener
            buildPageRanges()?.toTypedArray()?.let {
                pageIndexFragment = PageIndexFragment.newInstance(pageIndex, it)
                        .apply {
                            // Choosing a page stores the index, triggers a refresh to load it and
                            // closes the picker.
                            pageSelectedListener = { itemView, index ->
                                pageIndex = index
                                this@MultiDownloadActivity.swipeToLoadLayout.isRefreshing = true
                                updatePageIndexArrow(isTop = false)
                                removePageIndexFragment()
                            }
                        }
            }
            updatePageIndexArrow(isTop = true)

            // Replacing the container content shows the freshly built picker.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.constraintLayoutContainer, pageIndexFragment!!)
                    .commitNowAllowingStateLoss()
        }

        buttonDownload.setOnClickListener {
            // Off Wi-Fi the user must confirm; on both paths downloads are dispatched, RESULT_OK
            // is set, the activity finishes and the downloading screen opens.
            if (!NetworkType.isConnectToWifi(this)) {
                AlertDialog.Builder(this).setTitle("警告")
                        .setMessage("没有连接到无线网络，是否继续下载?")
                        .setPositiveButton("确定") { _, _ -> dispatchDownloads(); setResult(Activity.RESULT_OK);finish()
                            startActivity(Intent(applicationContext, DownloadingActivity::class.java))}
                        .setNegativeButton("取消") { _, _ ->}
                        .show()
            } else {
                dispatchDownloads();setResult(Activity.RESULT_OK);finish()
                startActivity(Intent(applicationContext, DownloadingActivity::class.java))
            }
        }
    }

    private fun dispatchDownloads() {
        // Works on the selection in reverse of the adapter's order.
        val norErayld = adapter.selectedItems.reversed()

        // A lesson with both video and audio lands in both lists and gets one download job per
        // media type.
        val videoLessons = norErayld.filter { it is LessonBean && it.hasVideo } as? List<LessonBean>
        val audioLessons = norErayld.filter { it is LessonBean && it.hasAudio } as? List<LessonBean>


        audioLessons?.let {
            DownloadUtils.downloadCourse(DownloadUtils.LessonMediaType.Audio, course, audioLessons)
        }
        videoLessons?.let {
            DownloadUtils.downloadCourse(DownloadUtils.LessonMediaType.Video, course, videoLessons)
        }
    }

    private fun readCourseFromIntent() {
        // The extra key matches the one written by start.
        course = intent.getParcelableExtra("CourseBean")
    }

    // Requests count lessons starting at offset for the course and media type.
    fun fetchLessons(courseBeanId: Long,
                     mediaType: Int, offset: Int, count: Int): Single<ListLessonBean>? {

        return ApiClient.getInstance().serverApi
                .listLessons(courseBeanId, offset, count, mediaType, 1)
    }

    companion object {
        fun start(fragment: Fragment, course: CourseBean, requestCode: Int) {
            // Returns without launching when the fragment is not attached to a context.
            val context = fragment.context ?: return

            val intent = Intent(context, MultiDownloadActivity::class.java)
            intent.putExtra("CourseBean", course)

            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onDestroy() {
        // Stops a pending load from touching views after the activity is gone.
        lessonsDisposable?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open page picker first and only leaves the screen when none is showing.
        if (pageIndexFragment?.isAdded == true) {
            updatePageIndexArrow(isTop = false)
            removePageIndexFragment()
        } else {
            super.onBackPressed()
        }
    }
}
