/*
 * Course list fragment whose only custom behaviour is using CourseRecordPresenter to fetch
 * enjoyed-course record pages.
 */
package com.ximalaya.xmlyeducation.pages.discover.youxiang

import com.ximalaya.xmlyeducation.pages.CourseDisplayFragment
import com.ximalaya.xmlyeducation.pages.CoursePager

class YouxiangCourseListFragment : CourseDisplayFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): CoursePager {
        return CourseRecordPresenter(this)
    }
}
