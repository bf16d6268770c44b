/*
 * A course list backed by a CourseRecordPager that reports to this fragment.
 */
package com.ximalaya.xmlyeducation.pages

class FreeCourseListFragment : CourseDisplayFragment() {
    override fun createPresenter(): CoursePager {
        return CourseRecordPager(this)
    }
}
