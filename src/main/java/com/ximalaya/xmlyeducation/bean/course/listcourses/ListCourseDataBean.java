/*
 * Holds a page of courses in dataList alongside the server's total count.
 */
package com.ximalaya.xmlyeducation.bean.course.listcourses;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

import java.util.List;

public class ListCourseDataBean {
	public int totalCount;
	public List<CourseBean> dataList;
}
