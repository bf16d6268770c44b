/*
 * Holds the fixed category of one list and its latest first page, which clearCourses() drops
 * before each refresh.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;

public class CourseListState {

    public InnerCourseCategory category;
    public ListCourseBean courseList;

    public void clearCourses() {
        this.courseList = null;
    }
}
