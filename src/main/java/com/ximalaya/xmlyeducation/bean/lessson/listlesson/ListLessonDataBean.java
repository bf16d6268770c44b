/*
 * Holds a page of lessons in dataList alongside the server's total count.
 */
package com.ximalaya.xmlyeducation.bean.lessson.listlesson;

import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;

import java.util.List;

public class ListLessonDataBean {
	public int totalCount;
	public List<LessonBean> dataList;
}
