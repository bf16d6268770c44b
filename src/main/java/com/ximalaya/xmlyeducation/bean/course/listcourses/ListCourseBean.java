/*
 * Wraps a course listing payload as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.course.listcourses;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListCourseBean extends BaseBean {
	public ListCourseDataBean data;
}
