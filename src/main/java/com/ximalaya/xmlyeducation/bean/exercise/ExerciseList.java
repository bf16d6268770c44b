/*
 * Holds a user's attempt at an exercise: its ids, intro, questions and overall result.
 */
package com.ximalaya.xmlyeducation.bean.exercise;

import java.util.List;

public class ExerciseList {
	public long userExamId;
	public long examId;
	public String examName;
	public String examIntro;
	public int questionCount;//习题总数量
	public List<ExerciseItem> questions;//习题列表
	public int result;
}
