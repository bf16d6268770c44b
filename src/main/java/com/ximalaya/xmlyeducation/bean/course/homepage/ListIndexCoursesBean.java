/*
 * Wraps the home page's course page (CoursesBean) as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.course.homepage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 首页课程列表
 */

public class ListIndexCoursesBean extends BaseBean {
	public CoursesBean data;
}
