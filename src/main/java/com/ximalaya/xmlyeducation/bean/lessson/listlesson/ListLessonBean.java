/*
 * Wraps a lesson listing payload as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.lessson.listlesson;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 课件列表
 */

public class ListLessonBean extends BaseBean {
	public ListLessonDataBean data;
}
