/*
 * Holds a category and the latest course list response loaded for it; clear drops only the
 * response, so the category stays set for the next fetch.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import com.ximalaya.xmlyeducation.bean.category.CourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;

public class CourseListModel {

    public ListCourseBean listCourse;
    public CourseCategory category;


    public CourseListModel() {

    }

    public void clear() {
        listCourse = null;
    }
}
