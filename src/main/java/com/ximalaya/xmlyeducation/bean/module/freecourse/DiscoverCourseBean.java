/*
 * Wraps one recommended course together with an integer type tag.
 */
package com.ximalaya.xmlyeducation.bean.module.freecourse;

import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;

public class DiscoverCourseBean {

    public int type;
    public RecommendCourseBean item;
}
