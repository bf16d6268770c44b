package com.ximalaya.xmlyeducation.bean.subscribe;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;

/**
 * A subscribed course with its latest lesson.
 */
public class SubscribeCourseDataBean extends CourseBean {
    public LessonBean lastUpdate;
}
