/*
 * Wraps one free course entry together with an integer type tag.
 */
package com.ximalaya.xmlyeducation.bean.module.freecourse;

public class FreeBean {

    public int type;
    public FreeCourseBean item;
}
