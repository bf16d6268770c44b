/*
 * A course entry that also carries the searchContext text.
 */
package com.ximalaya.xmlyeducation.bean.course.search;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

/**
 * 搜索课程
 */

public class SearchCourseBean extends CourseBean {
	public String searchContext;
}
