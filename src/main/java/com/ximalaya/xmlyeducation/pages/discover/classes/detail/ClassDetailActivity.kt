/*
 * Shows a class's detail screen. The screen has a collapsing header with the class name, intro,
 * member count, a blurred cover and the top three ranked members, plus a five-column member grid
 * and a two-tab pager of task and recommendation lists. onCreate wires the views, attaches the
 * activity to the presenter as its detailView, stores the class id from the intent, and ends by
 * asking the presenter to refresh. The presenter calls back onDataLoaded, which reads
 * getClassDetail() and fills the header, avatars and grid. Tab changes are passed to the presenter
 * through setLoadMode, and the "more" areas and member taps open other screens through VIEW
 * intents that carry the class or user id.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassMember
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassRankMember
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment.ClassRecommendListFragment
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment.ClassTaskListFragment
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.utils.IoTaskRunner
import com.ximalaya.xmlyeducation.widgets.BlurHelper
import com.ximalaya.xmlyeducation.widgets.ClassMemberRankView
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

/**
 * 班级详情页面
 */
class ClassDetailActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener, ClassDetailContract.DetailView {
    /**
     * 页面适配器
     */
    private lateinit var pagerAdapter: ClassDetailPagerAdapter

    /**
     * tab切换内容区
     */
    private lateinit var pager: ViewPager

    /**
     * tab列表
     */
    private lateinit var fragments: MutableList<TabPagerAdapter.TabInfo>

    /**
     * Read in the page listener and in initTabs through getTabAt for indexes 0 and 1, so it must
     * hold exactly the two tabs built in onCreate.
     */
    private lateinit var tabLayout: SmartTabLayout

    /**
     * app bar layout
     */
    private lateinit var appBarLayout: AppBarLayout;

    /**
     * tool bar 返回
     */
    private lateinit var backIcon: ImageView

    /**
     * 成员list
     */
    private lateinit var memberRecyclerView: RecyclerView

    /**
     * 成员Adapter
     */
    private lateinit var memberAdapter: ClassMemberAdapter

    /**
     * Presenter
     */
    private lateinit var presenter: ClassDetailPresenter

    /**
     * The order matters: the presenter and its classId must exist before the pager adapter
     * receives the presenter and before refreshDetail runs as the last step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_detail)
        // The presenter is obtained as a ViewModel, so it outlives configuration changes. The view
        // reference is reassigned on every onCreate, so the presenter never calls back into a
        // destroyed instance.
        presenter = ViewModelProviders.of(this).get(ClassDetailPresenter::class.java)
        presenter.detailView = this
        setUseDefaultStatus(true)

        // get id
        presenter.classId = intent.getLongExtra("class_id", -1);

        // init title
        titleBar.setTitleColor(ContextCompat.getColor(this, android.R.color.white));
        // A placeholder title. onDataLoaded replaces it with the real class name once the detail
        // arrives.
        titleBar.setTitle("班级名称");

        pager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.viewpagertab)
        memberRecyclerView = findViewById(R.id.recyclerViewMember)
        appBarLayout = findViewById(R.id.appbar)

        // Five members per row. This count is what makes the fewer-than-six rule in onDataLoaded
        // mean "fits on a single row".
        val gridLayoutManager = GridLayoutManager(this, 5)
        memberRecyclerView.layoutManager = gridLayoutManager

        fragments = ArrayList()
        fragments.add(TabPagerAdapter.TabInfo(ClassTaskListFragment::class.java, "学习任务"))
        fragments.add(TabPagerAdapter.TabInfo(ClassRecommendListFragment::class.java, "推荐学习"))
        // Both tabs share the same presenter through the adapter, and the tab order here fixes the
        // positions that setLoadMode receives.
        pagerAdapter = ClassDetailPagerAdapter(presenter, supportFragmentManager, fragments)

        pager.adapter = pagerAdapter;
        tabLayout = findViewById(R.id.viewpagertab)
        // The listener is registered before setViewPager. Page selections are therefore also
        // reported through it, which keeps the tab text sizes and the presenter's load mode in
        // step with the pager.
        tabLayout.setOnPageChangeListener(pageChangeListener);
        tabLayout.setViewPager(pager)
        initTabs()

        // Only these two frames are registered here. onDataLoaded later clears the rank frame's
        // listener when there are no rankings.
        findViewById<FrameLayout>(R.id.viewMoreRank).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.viewMoreMember).setOnClickListener(this)

        backIcon = titleBar.customView.findViewById(R.id.back);
        // 返回
        backIcon.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18)

        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses, so height + verticalOffset is the visible header height. For example, with a
        // 600px bar and a 330px threshold, an offset of 0 leaves 600 visible, which gives a white
        // icon and a hidden title. An offset of -300 leaves 300 visible, which is under the
        // threshold, so the title turns black and the icon turns grey.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (scrollThreshold - (appBarLayout!!.height + verticalOffset) > 0) {
                    titleBar.setTitleColor(ContextCompat.getColor(this@ClassDetailActivity, android.R.color.black));
                    backIcon.setImageResource(R.drawable.icon_back_left_color_7d8790_size_18)
                } else {
                    backIcon.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18)
                    titleBar.setTitleColor(ContextCompat.getColor(this@ClassDetailActivity, android.R.color.transparent));
                }
            }
        })
        // 获取详情
        presenter.refreshDetail()
    }

    // 标题栏切换颜色的滚动阈值
    private val scrollThreshold = AndroidUtils.dp2px(MainApplication.getAppContext(), 110f);

    /**
     * Only onPageSelected does any work. The scroll callbacks are left empty because the interface
     * requires them.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // The selected tab's label is enlarged to 16sp and the other drops to 14sp. The new
        // position is then handed to the presenter, so the shared data source knows which list is
        // active.
        override fun onPageSelected(position: Int) {
            for (i in 0..1) {
                val tv = tabLayout.getTabAt(i).findViewById(R.id.custom_text) as TextView
                if (i == position) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                }
            }
            presenter.setLoadMode(position)
        }
    }

    /**
     * Sets the starting look before any page change has fired. Tab 0 is shown selected at 18sp,
     * and the default background is removed from both tab labels.
     */
    private fun initTabs() {
        // select
        val selectedTV = tabLayout.getTabAt(0).findViewById(R.id.custom_text) as TextView
        if (selectedTV != null) {
            // set default style
            selectedTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            selectedTV.background = null;
        }
        // un select
        (tabLayout.getTabAt(1).findViewById(R.id.custom_text) as TextView).background = null;
    }

    /**
     * Clicks are matched by view id. An id without a branch, including a null view, is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.viewMoreRank -> {
                // 学习排行
                openStudyRank()
            }
            R.id.viewMoreMember -> {
                // Opens the member list screen through an implicit VIEW intent. The class id and
                // the student count from the last loaded detail go as extras, and the count is
                // null if no detail has loaded yet.
                val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://class_member"))
                intent.putExtra("class_id", presenter.classId)
                intent.putExtra("class_member_count", presenter.getClassDetail()?.studentCount)
                startActivity(intent)
            }
            R.id.back -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * The class_rank flag is sent along with class_id, so the shared ranking screen is opened in
     * its class-scoped form.
     */
    private fun openStudyRank() {
        val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://study_rank"))
        intent.putExtra("class_rank", true);
        intent.putExtra("class_id", presenter.classId)
        startActivity(intent)
    }

    override fun getContentFrameId(): Int {
        return R.id.content_framelayout;
    }

    /**
     * Does nothing when the presenter has no detail yet. Otherwise it fills the text views, the
     * rank avatars and the member grid, and then starts the cover blur.
     */
    override fun onDataLoaded() {
        val classDetail = presenter.getClassDetail()

        if (classDetail != null) {
            // set name
            findViewById<TextView>(R.id.tvClassName).text = classDetail.className
            // set intro
            findViewById<TextView>(R.id.tvClassIntro).text = classDetail.intro
            // set total member
            findViewById<TextView>(R.id.tvTotalMember).text = "${classDetail.studentCount}人 "
            titleBar.setTitle(classDetail.className);

            // set ranking
            val rankings = classDetail.rankings;
            // Null and empty rankings are handled the same way. All three slots get the
            // placeholder icon, the label reads "no one ranked", and the rank frame stops
            // responding to clicks.
            if (rankings == null || rankings.isEmpty()) {
                setRankAvatars(false, false, false, rankings ?: ArrayList())
                // all rank
                findViewById<TextView>(R.id.tvAllRank).text = "未有人上榜"
                // hide more
                findViewById<ImageView>(R.id.ivMoreMember).visibility = View.INVISIBLE;
                // remove click
                findViewById<FrameLayout>(R.id.viewMoreRank).setOnClickListener(null);
            } else {
                // Each listed entry turns on one more slot in order. For example, a size of 2
                // shows avatars for ranks 1 and 2 and the placeholder for rank 3. Any size above 3
                // shows only the first three entries.
                when (rankings.size) {
                    1 -> setRankAvatars(true, false, false, rankings)
                    2 -> setRankAvatars(true, true, false, rankings)
                    3 -> setRankAvatars(true, true, true, rankings)
                    else -> setRankAvatars(true, true, true, rankings)
                }
            }

            // member count
            val memberCount = classDetail.members?.size ?: 0;
            val members = classDetail.members;
            // A new adapter is built on each load. It is backed by the members list captured at
            // this moment, and a null list is treated as empty.
            memberAdapter = object : ClassMemberAdapter() {
                override fun getMembers(): List<ClassMember> {
                    return members ?: ArrayList();
                }

                override fun getActivity(): Activity {
                    return this@ClassDetailActivity;
                }
            };
            // 点击跳转成员主页
            memberAdapter.itemClickListener = { member: ClassMember ->
                val uid = member.uid;
                uid?.let {
                    // The member page opens only when the tapped member has a uid. Members without
                    // one are ignored.
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("bily://member_page"))
                            .putExtra("user_id", uid));
                }
            };
            // if member count less 6, set grid layout height
            if (memberCount < 6) {
                // With five columns, 0 to 5 members fit on one row, so the grid is given a fixed
                // 92dp height. With 6 or more members, the height from the layout is kept.
                memberRecyclerView.layoutParams.height = DpUtils.dpToPxFloat(this, 92).toInt()
            }
            memberRecyclerView.adapter = memberAdapter

            // notify
            memberAdapter.notifyDataSetChanged()

            // 高斯模糊背景
            Glide.with(this)
                    .asBitmap().load(classDetail.cover)
                    .apply(RequestOptions().placeholder(R.color.color_40_191f25))
                    .into(object : SimpleTarget<Bitmap>() {
                        // Runs on the main thread with the decoded cover. The blur is moved to the
                        // IO runner so it does not block the UI.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            IoTaskRunner.getInstance().execute {
                                val bitmap = BlurHelper.blur(MainApplication.getAppContext(), resource, 20, 40)
                                // The blurred bitmap is set back on the UI thread, because views
                                // may only be touched from the thread that owns them.
                                this@ClassDetailActivity.runOnUiThread {
                                    findViewById<ImageView>(R.id.ivCoverBlurry).setImageBitmap(bitmap)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Each flag picks either the matching rankings entry's avatar or the placeholder icon. The
     * caller must set a flag only when rankings has an element at that index, or the lookup fails
     * with an index error. Every slot is skipped if its view has no cover image.
     */
    private fun setRankAvatars(firstRank: Boolean, secondRank: Boolean, thirdRank: Boolean, rankings: List<ClassRankMember>) {
        val rankOptions = RequestOptions().placeholder(R.color.color_E3E4E4)
        // 第一个
        val ivCoverFirstRank = findViewById<ClassMemberRankView>(R.id.rankChampion).ivCover
        if (ivCoverFirstRank != null) {
            // The circle crop and the grey placeholder are combined, so the image is cropped to a
            // circle and the grey placeholder shows while it loads.
            Glide.with(this)
                    .load(if (firstRank) rankings[0].avatar else R.drawable.icon_rank_none)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(rankOptions)
                    .into(ivCoverFirstRank);
        }

        // 第二个
        val ivCoverSecondRank = findViewById<ClassMemberRankView>(R.id.rankRunnerUp).ivCover
        if (ivCoverSecondRank != null) {
            Glide.with(this)
                    .load(if (secondRank) rankings[1].avatar else R.drawable.icon_rank_none)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(rankOptions)
                    .into(ivCoverSecondRank);
        }

        // 第三个
        val ivCoverThirdRank = findViewById<ClassMemberRankView>(R.id.rankThird).ivCover
        if (ivCoverThirdRank != null) {
            Glide.with(this)
                    .load(if (thirdRank) rankings[2].avatar else R.drawable.icon_rank_none)
                    .apply(rankOptions)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivCoverThirdRank);
        }
    }

    /**
     * An empty companion object with no members.
     */
    companion object
}
