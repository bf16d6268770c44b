/*
 * Pairs a title with one class and its list of courses.
 */
package com.ximalaya.xmlyeducation.bean.module.classcourse;

public class ClassCourse {

    public ClassListCourse data;
    public String title;
}
