/*
 * Shows one member's profile and up to three recently studied items. The activity creates a
 * MemberPagePresenter with itself as the view and passes it the user id from the intent. The
 * presenter loads both data sets and calls back into showMemberInfo and showClassContent, which
 * read the results through the presenter's getters. Views are looked up by id on each render. The
 * avatar is loaded twice: once into the avatar view, and once as a bitmap that is blurred on a
 * background runner and then posted back to the header on the UI thread.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.member

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.bean.book.BookBean
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment
import com.ximalaya.xmlyeducation.utils.ImagePickerController
import com.ximalaya.xmlyeducation.utils.IoTaskRunner
import com.ximalaya.xmlyeducation.widgets.BlurHelper
import com.ximalaya.xmlyeducation.widgets.ClassContentView
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

class MemberPageActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener,
        MemberPageContract.MemberPageView {

    /**
     * This initializer runs during construction, before onCreate, so the presenter already holds
     * this view before any callback can arrive.
     */
    private val presenter = MemberPagePresenter(this)
    private var initialLoad = true
    private var deptView: TextView? = null
    private var moreDebtView: ImageView? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user id must be set before start(), because loadData only sends requests while
        // userId is non-null. If the extra is missing, -1 is used, which is still non-null and is
        // sent to the server.
        presenter.userId = intent.getLongExtra("user_id", -1)
        setUseDefaultStatus(true)
        setContentView(R.layout.activity_member_page)
        // The title text is cleared, so only the custom toolbar layout shows.
        titleBar.setTitle("")
        presenter.start()
    }

    /**
     * The ToolbarHelper is built lazily on the first call and inflates the custom member-page
     * toolbar. The back button is wired to onClick at that point. Later calls return the same
     * instance.
     */
    override fun getTitleBar(): ToolbarHelper {
        if (titleBar == null) {
            val toolbar: Toolbar = findViewById(R.id.tool_bar)
            titleBar = ToolbarHelper(toolbar, this, R.layout.layout_member_page_toolbar)
            titleBar.customView.findViewById<View>(R.id.ivBack).setOnClickListener(this)
        }
        return titleBar
    }

    /**
     * Nothing is drawn while the presenter has no member page. Study time uses integer division:
     * for example, a monthStudyTime of 150 shows "2", and null shows "0".
     */
    override fun showMemberInfo() {
        presenter.memberPage?.apply {
            findViewById<TextView>(R.id.tvName).text = this.userVo?.empName
            findViewById<TextView>(R.id.tvRemark).text = this.userVo?.remark
            findViewById<TextView>(R.id.tvStudyDuration).text = ((this.monthStudyTime ?: 0) / 60).toString()
            findViewById<TextView>(R.id.tvLearntBook).text = this.learntBookCount.toString()
            findViewById<TextView>(R.id.tvCourseCount).text = this.learntCourseCount.toString()
            deptView = findViewById(R.id.tvDept)
            deptView?.text = this.firstDebtInfo
            moreDebtView = findViewById(R.id.ivMoreDebt)
            // The click listener on the extra-departments icon is attached only when depts has
            // more than one entry. With null, empty or single lists the icon gets no listener
            // here.
            val debtSize = presenter.memberPage?.userVo?.depts?.size ?: 0
            if (debtSize > 1) {
                moreDebtView?.setOnClickListener(this@MemberPageActivity)
            }
            // Gender code 1 maps to the man icon and 2 to the woman icon. Any other value,
            // including null, maps to the third icon.
            val genderIcon = when (this.userVo?.gender) {
                1 -> R.drawable.icon_gender_man
                2 -> R.drawable.icon_gender_woman
                else -> R.drawable.icon_gender_dt
            }
            Glide.with(this@MemberPageActivity)
                    .load(genderIcon)
                    .apply(RequestOptions()
                            .placeholder(R.color.color_E3E4E4))
                    .into(findViewById<ImageView>(R.id.ivGender))
            findViewById<ImageView>(R.id.ivAvatar).apply {
                val imageUrl = userVo?.avatar
                Glide.with(this@MemberPageActivity)
                        .load(imageUrl)
                        .apply(RequestOptions().placeholder(R.drawable.icon_default_avatar))
                        .into(this)
                // A tap on the avatar goes to onClick, which opens previewAvatar.
                this.setOnClickListener(this@MemberPageActivity)
                // Blurred copy of the avatar as the header background
                Glide.with(this@MemberPageActivity)
                        .asBitmap()
                        .load(imageUrl)
                        .apply(RequestOptions().placeholder(R.color.color_E3E4E4))
                        .into(object : SimpleTarget<Bitmap>() {
                            // The blur runs on IoTaskRunner so it stays off the main thread. It
                            // receives the two fixed arguments 20 and 40. The result is set
                            // through runOnUiThread because views may only be changed on the UI
                            // thread.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                IoTaskRunner.getInstance().execute {
                                    val bmp = BlurHelper.blur(MainApplication.getAppContext(), resource, 20, 40)
                                    runOnUiThread {
                                        this@MemberPageActivity.findViewById<ImageView>(R.id.ivAvatarBlurry).setImageBitmap(bmp)
                                    }
                                }
                            }
                        })
            }
        }
    }

    /**
     * Only the back button and the avatar are handled here. Any other id, or a null view, falls
     * through with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> super.onBackPressed()
            R.id.ivAvatar -> previewAvatar()
        }
    }

    /**
     * The preview opens only when the member page, its userVo and the avatar URL are all non-null.
     * Otherwise the tap has no effect.
     */
    private fun previewAvatar() {
        presenter.memberPage?.apply {
            this.userVo?.apply {
                this.avatar?.apply {
                    ImagePickerController.previewImage(this@MemberPageActivity, this)
                }
            }
        }
    }

    /**
     * There are three fixed slots, filled in list order. For example, a list of two items binds
     * slots one and two and sets the third INVISIBLE, so it keeps its layout space. A null result
     * or an empty list hides all three slots and shows the placeholder fragment instead.
     */
    override fun showClassContent() {
        val firstContent: ClassContentView = findViewById(R.id.first_content)
        val secondContent: ClassContentView = findViewById(R.id.second_content)
        val thirdContent: ClassContentView = findViewById(R.id.third_content)
        presenter.classLessons?.apply {
            if (this.dataList.isEmpty()) {
                hideClassContents(firstContent, secondContent, thirdContent)
                return
            }
            when (this.dataList.size) {
                0 -> hideClassContents(firstContent, secondContent, thirdContent)
                1 -> {
                    bindClassItem(this.dataList[0], firstContent)
                    secondContent.visibility = View.INVISIBLE
                    thirdContent.visibility = View.INVISIBLE
                }
                2 -> {
                    bindClassItem(this.dataList[0], firstContent)
                    bindClassItem(this.dataList[1], secondContent)
                    thirdContent.visibility = View.INVISIBLE
                }
                3 -> {
                    bindClassItem(this.dataList[0], firstContent)
                    bindClassItem(this.dataList[1], secondContent)
                    bindClassItem(this.dataList[2], thirdContent)
                }
            }
        } ?: run {
            hideClassContents(firstContent, secondContent, thirdContent)
        }
    }

    /**
     * The empty state hides all three slots and puts a BaseStatusFragment built from the
     * no-content layout into frameClassContent. The fragment is added with replace, so repeated
     * calls swap the fragment rather than stacking copies.
     */
    private fun hideClassContents(firstContent: ClassContentView, secondContent: ClassContentView, thirdContent: ClassContentView) {
        firstContent.visibility = View.INVISIBLE
        secondContent.visibility = View.INVISIBLE
        thirdContent.visibility = View.INVISIBLE
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameClassContent, BaseStatusFragment
                    .newInstance(R.layout.fragment_none_class_content))
            commit()
        }
    }

    /**
     * The bean is typed Any? because the list can hold courses or books. Both types set the title
     * and cover. Only a course with mediaType 2 also loads the video badge into typeView. Null and
     * any other type are ignored.
     */
    private fun bindClassItem(bean: Any?, contentView: ClassContentView) {
        when(bean) {
            is CourseBean -> {
                contentView.setTitle(bean.title)
                Glide.with(this)
                        .load(bean.smallCover)
                        .into(contentView.coverView)
                if (bean.mediaType == 2) {
                    Glide.with(this)
                            .load(R.drawable.icon_video_sub)
                            .into(contentView.typeView)
                }
            }
            is BookBean -> {
                contentView.setTitle(bean.title)
                Glide.with(this)
                        .load(bean.smallCover)
                        .into(contentView.coverView)
            }
        }
    }
}
