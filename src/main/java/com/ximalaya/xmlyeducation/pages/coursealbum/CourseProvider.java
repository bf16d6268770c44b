/*
 * A single-method interface through which an implementer supplies a CourseBean.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

interface CourseProvider {
    CourseBean getCourse();
}
