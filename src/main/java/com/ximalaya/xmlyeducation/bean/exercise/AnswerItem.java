/*
 * Holds one answer option as a key and its display value.
 */
package com.ximalaya.xmlyeducation.bean.exercise;

public class AnswerItem {
	public String key;
	public String value;
}
