/*
 * Detail of one study list: id, subscription flag, type, titles, intro, covers and creation time.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

public class StudyDetailBean {
    public int listId;
    public boolean subRel;
    public int type;
    public String title;
    public String subTitle;
    public String intro;
    public String cover;
    public String rectCover;
    public long createTime;

}
