/*
 * Pairs a section title with the recommended courses listed under it.
 */
package com.ximalaya.xmlyeducation.bean.module.course;

import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;

import java.util.List;

public class CourseModuleBean {

    public String title;
    public List<RecommendCourseBean> data;

}
