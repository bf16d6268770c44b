/*
 * Wraps one lesson's details as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.lessson.lessondetail;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 课件详情
 */

public class LessonDetailBean extends BaseBean {
	public LessonDetailDataBean data;
}
