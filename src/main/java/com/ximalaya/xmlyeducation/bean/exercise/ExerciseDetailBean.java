/*
 * Wraps one exercise's details (ExerciseDetail) as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.exercise;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 习题详情
 */

public class ExerciseDetailBean extends BaseBean {
	public ExerciseDetail data;
}
