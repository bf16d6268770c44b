package com.ximalaya.xmlyeducation.pages.discover.inner;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;

/**
 * Holds the current data set for courses.
 */
public class InnerCourseDataHolder {
    /**
     * Latest data stored by InnerCoursePresenter. It is null until a non-null response arrives.
     */
    public ListCourseDataBean data;
}
