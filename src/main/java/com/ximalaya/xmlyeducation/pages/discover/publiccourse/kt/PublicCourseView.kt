/*
 * Adds showCourseList to the base view. The presenter passes null whenever a course page can't be
 * shown.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseView

interface PublicCourseView : BaseView {

    fun showCourseList(data: ListCourseDataBean?)

}
