/*
 * A train content entry whose payload is a course item.
 */
package com.ximalaya.xmlyeducation.bean.train

import com.ximalaya.xmlyeducation.bean.course.CourseBean

class TrainCourseContentBean : TrainContentBean() {

    var item: CourseBean? = null
}
