/*
 * Shows the inner-course discover list: a category row, then course cards, or an empty marker.
 * createPresenter connects an InnerCoursePresenter to this view, and setupAdapter registers a
 * binder for each item class. refreshListContent rebuilds the items from the presenter's category
 * and course beans. onCourseListLoaded then inserts later pages ahead of the last item. After each
 * refresh, a delayed pass reads how many categories the row's flow layout fits. If some do not
 * fit, it swaps in a shorter row that ends with a "更多" entry.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverContentFragment
import com.ximalaya.xmlyeducation.pages.discover.inner.InnerCourseAdapter

class InnerCourseFragment : BaseDiscoverContentFragment(), OnItemClickListener, InnerCourseView {


    override fun createPresenter() {
        setPresenter(InnerCoursePresenter(this))
    }

    override fun setupAdapter() {
        val adapter = InnerCourseAdapter(activity)
        adapter.setClickListener(this)
        // Each item class maps to one binder. Every object put in items() must be a CourseBean, a
        // BaseCategoriesBean or an InnerCourseEmptyMarker.
        this.adapter().register(CourseBean::class.java, adapter)
        this.adapter().register(BaseCategoriesBean::class.java, categoryAdapter())
        this.adapter().register(InnerCourseEmptyMarker::class.java, NoInnerCourseBinder())
    }

    override fun refreshListContent() {
        val (categoriesBean, courseListBean) = getCurrentData()
        // When both categories and courses are missing or empty, the list is cleared, the page
        // resets to 0, and a status with the "暂无课程" text replaces the content.
        if ((categoriesBean?.data == null || categoriesBean.data!!.size == 0) && (courseListBean?.data?.dataList == null || courseListBean.data!!.dataList!!.size == 0)) {
            setCurrentPage(0)
            items().clear()
            adapter().notifyDataSetChanged()
            showStatus(20, -1, "暂无课程", null)
            return
        } else {
            items().clear()
            // The category row is added only when the raw category list is non-empty and
            // baseCategory is non-null.
            if (categoriesBean?.data != null && categoriesBean.data!!.size > 0) {
                val baseCategoriesBean = categoriesBean.baseCategory
                if (baseCategoriesBean != null) {
                    items().add(baseCategoriesBean)
                }

            }

            if (courseListBean?.data != null && courseListBean.data!!.dataList != null && courseListBean.data!!.dataList!!.size > 0) {
                items().addAll(courseListBean.data!!.dataList!!)
                // The load-more item depends on the total. For example, a totalCount of 25 with
                // pageSize 20 adds 1010, while a totalCount of 20 adds 1021.
                if (courseListBean.data!!.totalCount > pageSize()) {
                    refreshView()?.addLoadMoreItem(1010)
                } else {
                    refreshView()?.addLoadMoreItem(1021)
                }
            } else {
                // Categories exist but no courses do, so a marker item lets NoInnerCourseBinder
                // render the empty-course row under the categories.
                items().add(InnerCourseEmptyMarker())
            }
        }

        adapter().notifyDataSetChanged()
        // The trim pass runs 100 ms later, by which time the row may have laid out.
        // bindCategoriesAndCourses returns early when the holder or its lines are still missing.
        refreshView()?.postDelayed({
            bindCategoriesAndCourses(categoriesBean, courseListBean)
        }, 100L)

    }

    override fun onCourseListLoaded(bean: ListCourseDataBean?) {
        // A null bean shows the no-more footer. A non-null bean with an empty list shows the error
        // footer.
        if (bean?.dataList == null || bean.dataList!!.size == 0) {
            //分页加载完成
            if (bean == null) {
                refreshView()?.showNoMore()
            } else {
                refreshView()?.showError()
            }
            adapter().notifyDataSetChanged()
        } else {
            // New courses go in before the last item, so that item stays at the end. For example,
            // with 21 items the new courses start at index 20. items() must not be empty here.
            items().addAll(items().size - 1, bean.dataList!!)
            setCurrentPage(items().size - 1)
            refreshView()?.showLoading()
            adapter().notifyDataSetChanged()
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes items() directly, and only CourseBean items open the album page.
        val item = items()[position]
        if (item is CourseBean) {
            val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://course_album"))
            intent.putExtra("courseId", item.courseId)
            intent.putExtra("canPlayDrag", item.canPlayDrag)
            // The album page receives the course id, the drag flag and a fixed "内部课" title.
            intent.putExtra("title", "内部课")
            mActivity.startActivity(intent)
        }

    }

    override fun recordPageView() {
        SimpleTrackHelper.getInstance().recordInnerCoursePage()
    }


    private fun getCurrentData(): Pair<InnerCourseCategoriesBean?, ListCourseBean?> {
        val categoryBean = presenter()?.getCategoryBean()
        val courseListBean = presenter()?.getCourseListBean()
        // The safe casts turn beans of any other type into null, so refreshListContent treats them
        // as empty.
        return Pair(categoryBean as? InnerCourseCategoriesBean, courseListBean as? ListCourseBean)
    }

    // Shrinks the category row to the entries that fit on the laid-out lines and appends a "更多" entry.
    private fun bindCategoriesAndCourses(bean: InnerCourseCategoriesBean?, courseListBean: ListCourseBean?) {
        try {
            // There is nothing to measure until the category binder has created its holder.
            val holder = categoryAdapter().holder ?: return
            if (items().size == 0) {
                return
            }
            if (items()[0] !is BaseCategoriesBean) {
                return
            }
            val categoryBean = items()[0] as BaseCategoriesBean
            val categorysSize = categoryBean.data?.size
            // A row that already ends with "更多" has been trimmed, so later passes stop here
            // instead of trimming it again.
            if (categorysSize != null && categoryBean.data?.get(categorysSize - 1)?.categoryName.equals("更多")) {
                return
            }
            val categorysFlow = holder.container
            val lines = categorysFlow.lines ?: return
            val lineCount = lines.size
            if (lineCount == 0) return
            var laidOutCategoryCount = 0
            // The sum of views over all lines is the number of categories the flow actually shows.
            for (i in 0 until lineCount) {
                val lineSize = lines[i].views.size
                laidOutCategoryCount += lineSize
            }
            if ((categorysSize ?: 0) > laidOutCategoryCount) {
                val noMoreCategoryBean = BaseCategoriesBean()
                if (noMoreCategoryBean.data == null) {
                    noMoreCategoryBean.data = ArrayList()
                }
                val lastCategory = categoryBean.data?.get(laidOutCategoryCount - 1)
                val categoryNameLength = lastCategory?.categoryName?.length ?: 0
                // With 10 shown and a last shown name of 2 characters, 8 categories are kept. A
                // name of 6 characters keeps 9. "更多" is then appended to either.
                val count = if (categoryNameLength > 3) laidOutCategoryCount - 1 else laidOutCategoryCount - 2
                for (index in 0 until count) {
                    // The entries are rebuilt from the raw tags in bean, not from categoryBean. A
                    // null tagId becomes -1.
                    val e = bean?.data!![index]
                    noMoreCategoryBean.data!!.add(BaseCategory(e.tagId ?: -1, e.name))
                }
                noMoreCategoryBean.data!!.add(BaseCategory(-1, "更多"))
                // This replaces the row item. The next pass sees the trailing "更多" and returns.
                items()[0] = noMoreCategoryBean
                adapter().notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // Any failure, such as a null bean or a count larger than bean's data, leaves the row
            // untrimmed.
            e.printStackTrace()
        }

    }

    override fun initCategoryNavigator() {
        // Category taps on this page go to the inner-course link instead of the good-course link.
        setCategoryAdapter(InnerCourseNavigator(activity as Activity))
    }

}
