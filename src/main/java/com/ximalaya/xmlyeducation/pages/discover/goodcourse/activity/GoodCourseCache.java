/*
 * Holds the category response the good course presenter last received.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity;

import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean;

public class GoodCourseCache {
    public CourseCategoriesBean data;
}
