/*
 * Wraps one course's details as data on top of what BaseBean holds.
 */
package com.ximalaya.xmlyeducation.bean.course.coursedetail;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;

/**
 * 课程详情
 */

public class CourseDetailBean extends BaseBean {
	public CourseBean data;
}
