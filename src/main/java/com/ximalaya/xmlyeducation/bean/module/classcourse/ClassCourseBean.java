/*
 * Adds a class course payload to the fields inherited from BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.module.classcourse;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ClassCourseBean extends BaseBean {

    public ClassCourse data;

}
