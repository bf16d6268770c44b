/*
 * Holds an exercise's id, name, intro and question count.
 */
package com.ximalaya.xmlyeducation.bean.exercise;

/**
 * 习题
 */

public class ExerciseDetail {
	public long examId;
	public String examName;
	public String examIntro;
	public int questionCount;//习题总数量
}
