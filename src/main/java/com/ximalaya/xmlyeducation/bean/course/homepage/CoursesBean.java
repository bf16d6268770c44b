/*
 * Holds one page of courses with a hasMore flag; courseSize counts them and treats a missing list
 * as zero.
 */
package com.ximalaya.xmlyeducation.bean.course.homepage;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

import java.util.List;

/**
 * 课程列表
 */
public class CoursesBean {
	public List<CourseBean> courses;
	public boolean hasMore;

	public int courseSize() {
		return courses == null ? 0 : courses.size();
	}
}
