package com.ximalaya.xmlyeducation.bean.subscribe;

import com.ximalaya.xmlyeducation.bean.studyList.StudyList;

/**
 * A subscribed study list with its latest entry.
 */
public class SubscribeStudyListDataBean {
    public int listId;
    public String title;
    public String cover;
    public double progress;
    public int remindCount;
    public StudyList lastUpdate;
}
