/*
 * Shows page ranges in a four-column grid so the user can jump between groups of a paged list, and
 * closes itself when the area around the grid is tapped. newInstance packs the current group index
 * and an array of (from, to) pairs into arguments. onCreate copies them into a ViewModel scoped to
 * this fragment, and the grid adapter reads and updates that ViewModel on every bind and click.
 * Tapping a different range passes the old and new indexes to pageSelectedListener, which the host
 * must set before any taps.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import kotlinx.android.synthetic.main.fragment_page_index.*

/**
 * 分组页码选择的Fragment，点击空白处关闭
 */
class PageIndexFragment : Fragment() {

    companion object {

        fun newInstance(currentGroupPosition: Int, groupArray: Array<Pair<Int, Int>>) = PageIndexFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(ArgumentKeyCurrentGroupPosition, currentGroupPosition)
                        putSerializable(ArgumentKeyGroupArray, groupArray)
                    }
                }

        /**
         * 分组的当前位置
         */
        private const val ArgumentKeyCurrentGroupPosition = "ArgumentKeyCurrentGroupPosition"

        /**
         * 分组数组
         */
        private const val ArgumentKeyGroupArray = "ArgumentKeyGroupArray"

    }

    // Receives the previous and new index into the group array, not the range values themselves.
    var pageSelectedListener: ((Int, Int) -> Unit)? = null
    private var rootView: View? = null

    class PageIndexViewModel : ViewModel() {

        var selectedIndex = 0
        var groups: Array<Pair<Int, Int>>? = null

    }

    // 创建PageItemIndex的RecyclerView的ViewHolder
    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Any failure to get the ViewModel is logged and yields null; every caller uses safe calls, so
    // the grid then shows no cells.
    private fun obtainViewModel(): PageIndexViewModel? {
        return try {
            ViewModelProviders.of(this).get(PageIndexViewModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            obtainViewModel()?.selectedIndex =
                    bundle.getInt(ArgumentKeyCurrentGroupPosition)
            obtainViewModel()?.run {
                // A value that is not an array of pairs becomes null rather than throwing.
                this.groups = bundle.getSerializable(ArgumentKeyGroupArray) as? Array<Pair<Int, Int>>
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = run {
        // The inflated view is cached, so a recreated view hierarchy reuses the same root view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_page_index, container, false)
        }
        rootView
    }

    private fun notifyPageSelected(from: Int, to: Int) {
        pageSelectedListener?.invoke(from, to)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 如果没有点到RecyclerView表示不想切Page而想关闭
        rootView?.setOnClickListener {
            it.setBackgroundColor(Color.WHITE)
            // Removes the fragment immediately, even after state has been saved, so the tap still
            // closes it.
            fragmentManager?.let { fragmentManager ->
                fragmentManager.beginTransaction()
                        .setTransition(android.R.transition.fade)
                        .remove(this@PageIndexFragment)
                        .commitNowAllowingStateLoss()
            }
        }

        pageIndexView.layoutManager = GridLayoutManager(context, 4)

        pageIndexView.adapter = object : RecyclerView.Adapter<PageViewHolder>() {

            override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
                (holder.itemView as? TextView)?.run {
                    this.text = obtainViewModel()?.groups?.run {
                        // Each cell shows its pair as "first - second"; for example, (21, 40) is
                        // shown as 21 - 40.
                        this[position]?.run {
                            "$first - $second"
                        }
                    }
                    this.setOnClickListener {
                        // Tapping the already selected cell does nothing. Otherwise the old index
                        // (0 if the ViewModel is missing) and the tapped position go to the
                        // listener.
                        if (obtainViewModel()?.selectedIndex != position) {
                            val from = obtainViewModel()?.selectedIndex ?: 0
                            obtainViewModel()?.selectedIndex = position
                            notifyPageSelected(from, position)
                        }
                    }
                    // Highlights only the cell that matches the stored index.
                    this.isSelected = obtainViewModel()?.selectedIndex == position
                }

            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_download_pageindex, parent, false)
            )

            override fun getItemCount() = obtainViewModel()?.groups?.size ?: 0
        }

        // Forces the first bind so cells read the groups stored in onCreate.
        pageIndexView.adapter?.notifyDataSetChanged()
    }

}
