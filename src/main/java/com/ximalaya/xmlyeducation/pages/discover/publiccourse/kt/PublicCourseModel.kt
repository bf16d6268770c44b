/*
 * Holds the public-course screen's two loaded results. Both start null, and the presenter's
 * hasData reports data only once both fields are set.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverModel

class PublicCourseModel : BaseDiscoverModel() {

    var categories: PublicCourseCategorysBean? = null
    var courseList: ListCourseBean? = null

}
