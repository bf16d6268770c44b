/*
 * Holds one quality option's name, code and file size.
 */
package com.ximalaya.xmlyeducation.bean.lessson.lessondetail;

public class Definition {
	public String name;
	public String code;
	public long size;
}
