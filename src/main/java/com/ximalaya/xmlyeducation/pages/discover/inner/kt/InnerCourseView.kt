/*
 * Extends the base view with a callback that delivers each further page of courses.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseView

interface InnerCourseView : BaseView {

    fun onCourseListLoaded(bean: ListCourseDataBean?)

}
