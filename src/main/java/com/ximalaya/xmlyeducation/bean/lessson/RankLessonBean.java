/*
 * A lesson with a ranking position; rank stays -1 until a value is set.
 */
package com.ximalaya.xmlyeducation.bean.lessson;

public class RankLessonBean extends LessonBean {
	public int rank = -1;
}
