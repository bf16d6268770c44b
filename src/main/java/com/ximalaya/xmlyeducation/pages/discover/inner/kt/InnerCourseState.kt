/*
 * Adds the inner-course page's course list and category beans to the shared discover model. Both
 * stay null until assigned.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverModel

class InnerCourseState : BaseDiscoverModel() {

    var listCourse: ListCourseBean? = null

    var courseCategories: InnerCourseCategoriesBean? = null

}
