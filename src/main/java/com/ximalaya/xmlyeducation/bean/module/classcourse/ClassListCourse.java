/*
 * Describes one class and its recommended courses. classCount is stored apart from the size of the
 * courses list.
 */
package com.ximalaya.xmlyeducation.bean.module.classcourse;

import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;

import java.util.List;

public class ClassListCourse {

    public long classId;
    public String className;
    public int classCount;
    public String classCode;
    public List<RecommendCourseBean> courses;
}
