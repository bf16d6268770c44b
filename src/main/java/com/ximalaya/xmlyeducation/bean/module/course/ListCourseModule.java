/*
 * Adds a course module payload to the fields inherited from BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.module.course;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListCourseModule extends BaseBean {

    public CourseModuleBean data;

}
