/*
 * Keeps the category a course list is for and the last first-page response; clear() drops only the
 * response, so the category survives reloads.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment;

import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;

public class CourseListState {
    public PublicCourseCategory category;
    public ListCourseBean courseList;

    public void clear() {
        courseList = null;
    }
}
