package com.ximalaya.xmlyeducation.pages.train

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.pages.train.examlist.ExamListFragment
import com.ximalaya.xmlyeducation.pages.train.trainlist.TrainListFragment
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

/**
 * Acts as the presenter's root view, handles clicks on the toolbar's back and switch controls, and
 * shows two tabs over a pager whose adapter shares the same presenter.
 */
class TaskActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener, TrainContract.TrainRootView {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: SmartTabLayout
    private lateinit var pagerAdapter: TrainPagerAdapter
    /**
     * Built when the activity object is created, with this activity as its view, so it already
     * exists when onCreate hands it to the pager adapter.
     */
    private val presenter = TrainPresenter(this)

    private lateinit var fragmentList: MutableList<TabPagerAdapter.TabInfo>
    private lateinit var tvSwitch: TextView
    private lateinit var tvTitle: TextView

    /**
     * Builds the toolbar helper on the first call and reuses it afterward. That first call also
     * sets tvSwitch and tvTitle, which showStudyMode and showHistoryMode need, and makes this
     * activity the click listener for the switch and back controls.
     */
    override fun getTitleBar(): ToolbarHelper {
        if (titleBar == null) {
            val toolbar = findViewById<View>(R.id.include) as Toolbar
            titleBar = ToolbarHelper(toolbar, this, R.layout.layout_train_list_toolbar)
            tvSwitch = titleBar.customView.findViewById(R.id.tvSwitch)
            tvSwitch.setOnClickListener(this)
            titleBar.customView.findViewById<View>(R.id.show_back).setOnClickListener(this)
            tvTitle = titleBar.customView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)
        }
        return titleBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train2)
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.viewpagertab)
        fragmentList = ArrayList()
        // Tab order matters: position 0 is the train list and position 1 is the exam list.
        // onPageSelected and the first-tab sizing below depend on exactly these two positions.
        fragmentList.add(TabPagerAdapter.TabInfo(TrainListFragment::class.java, "培训"))
        fragmentList.add(TabPagerAdapter.TabInfo(ExamListFragment::class.java, "考试"))
        pagerAdapter = TrainPagerAdapter(presenter, supportFragmentManager, fragmentList)
        viewPager.adapter = pagerAdapter
        tabLayout = findViewById(R.id.viewpagertab)
        tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Enlarge the selected tab's text, shrink the others
                for (i in 0..1) {
                    val textView = tabLayout.getTabAt(i).findViewById<View>(R.id.custom_text) as TextView
                    // For example, selecting position 1 sets tab 1 to 18sp and tab 0 to 14sp.
                    if (i == position) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                }
                // The presenter gets the same zero-based position that selected the tab.
                presenter.setViewMode(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        tabLayout.setViewPager(viewPager)
        // Sizes the starting tab here to the 18sp used for a selected tab in onPageSelected, so
        // tab 0 looks selected before any page change.
        val textView = tabLayout.getTabAt(0).findViewById<View>(R.id.custom_text) as TextView
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // The backgrounds of both tab labels are cleared only here, when the activity is created.
        textView.background = null
        val secondTabText = tabLayout.getTabAt(1).findViewById<View>(R.id.custom_text) as TextView
        secondTabText.background = null

    }

    override fun onClick(v: View?) {
        // A null view, or any id other than these two, is ignored.
        when (v?.id) {
            R.id.show_back -> {
                this@TaskActivity.onBackPressed()
            }
            R.id.tvSwitch -> {
                //切换历史任务
                showHistoryMode()
            }
        }
    }

    private fun showStudyMode() {
        tvSwitch.visibility = View.VISIBLE
        tvTitle.text = "学习任务"
        presenter.initTabs()
    }

    private fun showHistoryMode() {
        // The switch is hidden while history is showing and shown again by showStudyMode, so
        // history mode cannot be started a second time from the toolbar.
        tvSwitch.visibility = View.GONE
        tvTitle.text = "历史任务"
        presenter.switchTabAndRefresh()
    }

    override fun onBackPressed() {
        // Tab type 2: history mode is showing, go back to study mode
        if (presenter.tabType == 2) {
            // Back from history restores the study title and the switch and asks the presenter to
            // rebuild the tabs, instead of closing the activity.
            showStudyMode()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

    }
}
