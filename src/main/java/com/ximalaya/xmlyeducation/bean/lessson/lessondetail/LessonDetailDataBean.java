/*
 * A lesson's details together with the course it belongs to.
 */
package com.ximalaya.xmlyeducation.bean.lessson.lessondetail;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;

public class LessonDetailDataBean extends LessonBean {
	public CourseBean course;
}
