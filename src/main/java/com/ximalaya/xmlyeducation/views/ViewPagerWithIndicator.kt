/*
 * Compound view that pairs a HorizontalViewPager with a SmartTabLayout strip, both driven by a
 * Delegate that supplies the page count, fragments, titles and FragmentManager. Assigning delegate
 * is the entry point: it attaches or refreshes the adapter, binds the tab strip, gives the tabs
 * equal widths and colours the selected title. Selecting a page recolours the titles. Tapping the
 * second tab moves to page 1 and, when that page is a UserCommentManagementFragment, tells the
 * hosting activity that comments are off and broadcasts a refresh action.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import com.ximalaya.xmlyeducation.widgets.HorizontalViewPager
import kotlinx.android.synthetic.main.layout_viewpager_with_indicator.view.*

open class ViewPagerWithIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defStyle) {

    companion object {}

    init {
        inflate(context, R.layout.layout_viewpager_with_indicator, this)
    }

    private val normalColor = Color.parseColor("#333333")
    private val selectedColor = Color.parseColor("#0084FF")

    // Looked up by id on every access rather than cached.
    val viewPager: HorizontalViewPager
        get() = findViewById<HorizontalViewPager>(R.id.horizontalViewPager)

    var delegate : Delegate? = null
        set(value) {
            field = value
            // An adapter is created only once, and only if the delegate returns a fragment
            // manager; later assignments just notify the existing adapter, which keeps the
            // delegate it was built with.
            if (viewPager.adapter == null) {
                delegate?.let { delegate ->
                    delegate.getFragmentManager()?.let { fragmentManager ->
                        viewPager.adapter = DelegatePagerAdapter(fragmentManager, this, value)
                    }
                }
            } else {
                viewPager.adapter?.notifyDataSetChanged()
            }

            // setViewPager builds the tabs, so the custom tab provider is installed first.
            smartTabLayout.setCustomTabView(TabViewFactory(value))
            smartTabLayout.setViewPager(viewPager)
            smartTabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Uses the count of the delegate captured when this listener was made.
                override fun onPageSelected(position: Int) {
                    applyTabColors(position, value?.getCount() ?: 0)
                }
            })

            // Runs after setViewPager so that getTabAt finds a tab at each position.
            setupChildTabs(delegate?.getCount() ?: 0)
            applyTabColors(viewPager.currentItem, delegate?.getCount() ?: 0)

            // Needs at least two tabs. It replaces the tab's own click handling, so the page
            // switch is done here explicitly.
            smartTabLayout.getTabAt(1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    viewPager.setCurrentItem(1, true)
                    val fragment = getFragment(1)
                    if (fragment is UserCommentManagementFragment) {
                        fragment.activity?.apply {
                            if (this is CommentReplyHelper.OnCommentEnabledListener) {
                                onCommentEnabledChanged(false)
                            }
                        }

                        // Sent through LocalBroadcastManager, so only in-process receivers
                        // registered for this action receive it.
                        val intent = Intent()
                        intent.action = "action.comment.refresh"
                        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent)
                    }
                }

            })
        }

    // Colours the first count tab titles; for example, position 1 with count 3 gives tab 1
    // selectedColor and tabs 0 and 2 normalColor.
    private fun applyTabColors(position: Int, count: Int) {
        for (index in 0 until count) {
            val color: Int
            val tabView = smartTabLayout.getTabAt(index)
            color = if (index == position) {
                selectedColor
            } else {
                normalColor
            }
            // A missing tab or title view is skipped.
            tabView?.findViewById<TextView>(R.id.tv_title)?.setTextColor(color)
        }
    }

    // Implemented by the host to supply pages; the count must match the number of fragments and
    // titles that can be produced.
    interface Delegate {
        fun getCount(): Int
        fun createFragment(position: Int): Fragment
        fun getFragmentManager(): FragmentManager
        fun getPageTitle(position: Int): CharSequence?
    }

    private fun setupChildTabs(count: Int) {
        // Width 0 with weight 1 and a MATCH_PARENT (-1) height splits the strip evenly; all the
        // tabs share this one params object.
        val layoutParams = LinearLayout.LayoutParams(0, -1)
        layoutParams.weight = 1f
        layoutParams.gravity = Gravity.CENTER
        for (index in 0 until count) {
            smartTabLayout.getTabAt(index).layoutParams = layoutParams
        }
    }

    // Returns adapter.getItem(index), which for DelegatePagerAdapter calls
    // delegate.createFragment; returns null when the adapter is not a FragmentPagerAdapter.
    fun getFragment(index: Int): Fragment? {
        val adapter = viewPager.adapter
        if (adapter is FragmentPagerAdapter) {
            return adapter.getItem(index)
        }
        return null
    }

}
