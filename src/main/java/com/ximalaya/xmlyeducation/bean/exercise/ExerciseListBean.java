/*
 * Wraps an exercise's question list (ExerciseList) as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.exercise;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 习题列表
 */

public class ExerciseListBean extends BaseBean {
	public ExerciseList data;
}
