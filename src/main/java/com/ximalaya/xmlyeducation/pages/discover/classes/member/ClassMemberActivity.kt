/*
 * Shows a class's members in a five-column grid, fetching them from the server API on an IO thread
 * and handling results on the main thread. onCreate reads the class id and member count from the
 * intent, shows the loading status, then requests the first batch of at most 100 members. onLoaded
 * keeps the result in listBean and builds an adapter that reads that bean's list on every call, so
 * later pages appended to the same list appear after a refresh. When the count exceeds 100, a
 * scroll listener fetches further pages of 100, with the loading flag keeping requests one at a
 * time.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.member

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassMember
import com.ximalaya.xmlyeducation.bean.classes.member.ClassMemberListBaseBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassMemberAdapter
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClassMemberActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>() {

    private lateinit var mRlMembers: RecyclerView
    private lateinit var mAdapter: ClassMemberAdapter

    private var listBean: ClassMemberListBaseBean? = null
    private var classId: Long? = null
    private var memberCount: Int? = null

    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an id of -1, and a missing count gives 0.
        classId = intent.getLongExtra("class_id", -1)
        memberCount = intent.getIntExtra("class_member_count", 0)

        setContentView(R.layout.activity_class_member)
        titleBar.setTitle("群组成员（$memberCount）")

        mRlMembers = findViewById(R.id.recyclerViewMember)
        val gridLayoutManager = GridLayoutManager(this, 5)
        mRlMembers.layoutManager = gridLayoutManager
        mRlMembers.adapter

        // Paging is wired only for large classes; with 250 members the first call fetches 100, and
        // scrolling then requests offsets 100 and 200.
        if ((memberCount ?: 0) > 100) {
            mRlMembers.addOnScrollListener(scrollListener)
        }
        showLoading()
        loadMembers()

    }

    /* -------------------------------------- load member bean -------------------------------*/
    private fun loadMembers() {
        // A count of 40 requests 40, a count of 250 requests 100, and a null count falls back to 0
        // on the next line.
        val loadCount  = if ((memberCount ?: 0) > 100) 100 else memberCount
        ApiClient.getInstance().serverApi.listClassMembers(classId ?: -1, 0, loadCount ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onLoaded(it) }, { onLoadFailed(it) })
    }

    private fun onLoaded(result: ClassMemberListBaseBean) {
        clearStatus()
        listBean = result
        // getMembers reads listBean on every call, so appending to its list and notifying is
        // enough to show new rows.
        mAdapter = object : ClassMemberAdapter() {
            override fun getMembers(): MutableList<ClassMember> {
                return listBean?.data?.dataList ?: mutableListOf()
            }

            override fun getActivity(): Activity {
                return this@ClassMemberActivity
            }

        }
        // The member page opens only when the tapped member has a non-null uid.
        mAdapter.itemClickListener = {
            val memberId = it.uid
            memberId?.let {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://member_page"))
                        .putExtra("user_id", it))

            }
        }
        mRlMembers.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    private fun onLoadFailed(e: Throwable) {
        showError()
    }

    /**
     * Tapping the error status hides it and repeats the first-page request, and success then
     * builds a fresh adapter.
     */
    fun showError() {
        clearStatus()
        showStatus(10, -1, null, View.OnClickListener {
            hideStatus()
            loadMembers()
        })
    }


    /* ------------------------------- scrollListener -------------------------------------*/
    // Loads the next page of 100 members once the last item is visible
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Scrolling does nothing while a page is in flight, once the loaded size equals the
            // member count, or when the count is 100 or less.
            if (loading || listBean?.data?.dataList?.size == memberCount ||
                    (memberCount != null && memberCount!! <= 100) ||
                    !(mRlMembers.layoutManager is GridLayoutManager)) {
                return
            }

            val lastVisiblePosition = (mRlMembers.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            // With 100 members loaded, reaching position 99 requests 100 more starting at offset
            // 100.
            if (lastVisiblePosition == (listBean?.data?.dataList?.size ?: 0) - 1) {
                loading = true
                Log.i(javaClass.simpleName, "findLastVisibleItemPosition: $lastVisiblePosition")
                ApiClient.getInstance().serverApi.listClassMembers(classId  ?: return, listBean?.data?.dataList?.size
                        ?: 0, 100)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onPageLoaded(it) }, { onPageFailed(it) })

            }
        }

        private fun onPageLoaded(result: ClassMemberListBaseBean) {
            // New members are appended to the list the adapter already reads, and clearing the
            // flag afterwards lets the next scroll fetch again.
            listBean?.data?.dataList?.addAll(result.data?.dataList ?: mutableListOf())
            mAdapter.notifyDataSetChanged()
            loading = false
        }

        private fun onPageFailed(e: Throwable) {
            // A failure clears the flag, so the next scroll to the end retries the same offset.
            ToastUtils.showToast(this@ClassMemberActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
            loading = false
        }
    }

    companion object {

    }
}
