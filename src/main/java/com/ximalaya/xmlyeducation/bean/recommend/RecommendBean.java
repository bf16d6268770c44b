/*
 * A recommendation entry: a type code and the course it carries.
 */
package com.ximalaya.xmlyeducation.bean.recommend;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

public class RecommendBean {
    public int type;
    public CourseBean item;
}
