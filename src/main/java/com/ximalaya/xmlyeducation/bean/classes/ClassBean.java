/*
 * Describes one class: its id, code and name, plus a list of CourseBean with a count and display
 * hints for how many to show.
 */
package com.ximalaya.xmlyeducation.bean.classes;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

import java.util.List;

/**
 * 班级Bean
 */
public class ClassBean {
    public long classId;
    public String classCode;//班级码
    public String className;//班级名称
    public int courseCount;
    public int showCount;// 初始展示的课程条目数
    public boolean showMore;// 是否要加载更多
    public List<CourseBean> courses;
}
