package com.ximalaya.xmlyeducation.bean.exercise;

public class ExerciseItem {
	public long questionId;
	public long uwerExamId;
	public String title;//题目标题
	public int type;//题目类型
	public int result;//习题结果
	public String analysis;//习题结果解析
	/**
	 * Options are an array here, while questions use a List.
	 */
	public AnswerItem[] options;//选项
	public String userAnswer;//用户答案
	public String answer;//正确答案
	public String viewAnswer; //查看正确答案
}
