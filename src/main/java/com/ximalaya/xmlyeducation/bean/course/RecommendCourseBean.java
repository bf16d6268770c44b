/*
 * Extends the course bean with the item index given by the server and the name of the module the
 * item belongs to.
 */
package com.ximalaya.xmlyeducation.bean.course;

public class RecommendCourseBean extends CourseBean {
    /**
     * 服务端给的条目下标
     */
    public int index;

    /**
     * 所属课程目录名
     */
    public String moduleName;

    public RecommendCourseBean(CourseBean courseBean) {
    }
}
