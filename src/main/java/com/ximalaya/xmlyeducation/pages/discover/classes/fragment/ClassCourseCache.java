/*
 * Holds the last non-empty course response the class course presenter stored. clear empties it
 * before each refresh reloads the first page.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.fragment;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;

public class ClassCourseCache {
    public ListCourseBean data;

    public void clear() {
        this.data = null;
    }

}
