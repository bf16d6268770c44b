/*
 * Builds the public-course list from the presenter's category and course beans: a category block
 * first, then course rows plus a load-more item, or an empty row or empty state. showCourseList
 * inserts later pages before the current last item and moves the load position. onItemClick opens
 * a course through a view intent. After each rebuild, a delayed pass shrinks the category block to
 * the tags the flow layout shows and ends it with a "更多" entry.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverContentFragment
import com.ximalaya.xmlyeducation.pages.discover.publiccourse.PublicCourseAdapter

class PublicCourseFragment : BaseDiscoverContentFragment(), OnItemClickListener, PublicCourseView {

    override fun showCourseList(bean: ListCourseDataBean?) {
        // A null bean means no more pages and calls showNoMore. A non-null bean with a null or
        // empty list calls showError instead.
        if (bean == null || bean.dataList == null || bean.dataList.size == 0) {
            if (bean == null) {
                getRecyclerView()?.showNoMore()
            } else {
                getRecyclerView()?.showError()
            }
            getAdapter().notifyDataSetChanged()
            return
        }
        // New rows go in ahead of the current last item. For example, with 12 items they are
        // inserted at index 11, and the old last item moves to the end.
        getItems().addAll(getItems().size - 1, bean.dataList)
        // The load position tracks the index of the last item after the insert.
        setLoadPosition(getItems().size - 1)
        getRecyclerView()?.showLoading()
        getAdapter().notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes getItems() directly; only CourseBean rows react, so the category
        // block and empty row ignore clicks.
        val item = getItems()[position]
        if (item is CourseBean) {
            // The intent uses the view action with a custom-scheme URI and carries courseId,
            // canPlayDrag and a fixed title string.
            val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://course_album"))
            intent.putExtra("courseId", item.courseId)
            intent.putExtra("canPlayDrag", item.canPlayDrag)
            intent.putExtra("title", "公开课")
            mActivity.startActivity(intent)
        }
    }

    override fun setupPresenter() {
        setPresenter(PublicCoursePresenter(this))
    }

    override fun registerBinders() {
        // Each item class gets its own binder; rows for a class not registered here have no
        // binder.
        val adapter = PublicCourseAdapter(activity)
        adapter.setClickListener(this)
        getAdapter().register(CourseBean::class.java, adapter)
        getAdapter().register(BaseCategoriesBean::class.java, getCategoryAdapter())
        getAdapter().register(PublicCourseEmptyItem::class.java, PublicCourseEmptyBinder())
    }

    override fun recordPageView() {
        SimpleTrackHelper.getInstance().recordInnerCoursePage()
    }

    /**
     * Rebuilds every item from the presenter's current beans; the delayed tag trim below runs only
     * when there is something to show.
     */
    override fun updateItems() {
        val dataPair = getCategoryAndListPair()
        val categoryBean = dataPair.first
        val courseBean = dataPair.second
        val currentCategoryList = categoryBean?.data
        val curCourseList = courseBean?.data?.dataList
        // Only when both categories and courses are null or empty is the list cleared and the
        // empty state shown, with the load position reset to 0.
        if ((currentCategoryList == null || currentCategoryList.size == 0)
                && (curCourseList == null || curCourseList.size == 0)) {
            setLoadPosition(0)
            getItems().clear()
            getAdapter().notifyDataSetChanged()
            showEmptyState(20, -1, "暂无课程", null)
            return
        } else {
            getItems().clear()
            // The category block is added only for non-empty data whose getBaseCategory() is
            // non-null.
            if (categoryBean?.data != null) {
                if (categoryBean.data!!.size > 0) {
                    categoryBean.getBaseCategory()?.let {
                        getItems().add(it)
                    }
                }
            }
            if (courseBean?.data?.dataList != null && courseBean.data.dataList.size > 0) {
                getItems().addAll(courseBean.data.dataList)
                // The choice of load-more item depends on whether more rows exist than one page.
                // For example, totalCount 25 with page size 10 gives 1010, while totalCount 8
                // gives 1021.
                if (courseBean.data.totalCount > getPageSize()) {
                    getRecyclerView()?.addLoadMoreItem(1010)
                } else {
                    getRecyclerView()?.addLoadMoreItem(1021)
                }
            } else {
                // Categories without courses get a single PublicCourseEmptyItem row in place of
                // course rows.
                getItems().add(PublicCourseEmptyItem())
            }
            getAdapter().notifyDataSetChanged()

            // The trim runs 100 ms after the notify. If the flow layout has no lines yet at that
            // point, the trim returns without changes.
            getRecyclerView()?.postDelayed({ refreshCategoryTags(categoryBean, courseBean) }, 100)
        }
    }

    override fun setupCategoryPresenter() {
        setCategoryAdapter(CategoryClickNavigator(activity as Activity))
    }

    /**
     * Beans that are null or of another type become null in the pair, so callers only check for
     * null.
     */
    private fun getCategoryAndListPair(): Pair<PublicCourseCategorysBean?, ListCourseBean?> {
        val category = getPresenter()?.getCategoryBean()
        val course = getPresenter()?.getCourseListBean()
        var categoryBean: PublicCourseCategorysBean? = null
        if (category is PublicCourseCategorysBean) {
            categoryBean = category
        }
        var courseBean: ListCourseBean? = null
        if (course is ListCourseBean) {
            courseBean = course
        }
        return Pair(categoryBean, courseBean)
    }

    private fun refreshCategoryTags(mCurCategoryBean: PublicCourseCategorysBean?, mCurCourseBean: ListCourseBean?) {
        // Every failure inside the trim is caught and printed, and the list is left as it was.
        try {
            if (getCategoryAdapter().holder != null) {
                if (getItems().size != 0
                        && getItems().get(0) is BaseCategoriesBean) {
                    val curCategoryBean = getItems().get(0) as BaseCategoriesBean
                    var dataSize: Int? = curCategoryBean.data?.size
                    // A block already ending in the "更多" entry was trimmed earlier, so a repeat
                    // pass stops here.
                    if (dataSize != null && curCategoryBean.data?.get(dataSize - 1)?.categoryName.equals("更多")) {
                        return
                    }
                    val holder = getCategoryAdapter().holder
                    val container = holder!!.mFlCategory
                    val lines = container.getLines()
                    if (lines == null || lines.size == 0) {
                        return
                    }
                    val size = lines.size
                    var maxShowSize = 0
                    // Counts the visible tags across all lines. For example, lines of 4, 4 and 3
                    // views give maxShowSize 11.
                    for (index in 0 until size) {
                        val line = lines[index]
                        maxShowSize += line.getViews().size
                    }
                    // Trims only when there are more tags than visible slots.
                    if ((dataSize ?: 0) > maxShowSize) {
                        val tempCategoryBean: BaseCategoriesBean = BaseCategoriesBean()
                        if (tempCategoryBean.data == null) {
                            tempCategoryBean.data = ArrayList<BaseCategory>()
                        }
                        // The tag in the last visible slot decides how many tags are kept: with
                        // maxShowSize 11, a name longer than 3 characters keeps 10 tags, otherwise
                        // 9. The "更多" entry is then added after them.
                        val isShort = (curCategoryBean.data?.get(maxShowSize - 1)?.categoryName?.length ?: 0) > 3
                        for (index in 0 until maxShowSize - if (isShort) 1 else 2) {
                            // Copies from the bean passed in rather than from the displayed block,
                            // using -1 when a tag id is null.
                            val item = mCurCategoryBean!!.getData()!![index]
                            tempCategoryBean.data!!.add(BaseCategory(item.getTagId() ?: -1, item.getName()))
                        }
                        tempCategoryBean.data!!.add(BaseCategory(-1, "更多"))
                        // Replaces the category block at index 0, so the next pass hits the check
                        // above and stops early.
                        getItems().set(0, tempCategoryBean)
                        getAdapter().notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            //可能出现空指针等异常，忽略
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Only the base cleanup runs here; the fragment adds no teardown of its own.
        super.onDestroyView()

    }
}
