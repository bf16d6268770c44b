package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;

/**
 * Holds the current data set for courses.
 */
public class CourseDataHolder {
    /**
     * Last non-empty first page stored by GoodCoursePresenter. It is null until one arrives.
     */
    public ListCourseBean data;
}
