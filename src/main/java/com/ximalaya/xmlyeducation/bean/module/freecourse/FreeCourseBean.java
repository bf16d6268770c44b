/*
 * Holds the full field set of one course entry as public fields with no methods, so callers read
 * and write them directly, without checks.
 */
package com.ximalaya.xmlyeducation.bean.module.freecourse;

public class FreeCourseBean {

    public long courseId;
    public String courseCode;
    public long lecturerId;
    public String title;
    public String subTitle;
    public String smallCover;
    public String bigCover;
    public String cover;
    public int mediaType;
    public String lecturer;
    public String lecturerAvatar;
    public String lecturerIntro;
    public String simpleIntro;
    public String intro;
    public int totalCount;
    public int updateCount;
    /**
     * subRel is a real boolean, while isNew, isFree, isVip and similar flags are ints, so the two
     * kinds need different comparisons.
     */
    public boolean subRel;
    public int playCount;
    public int learntCount;
    public long latestUpdateTime;
    public long createTime;
    public int categoryId;
    public String categoryName;
    public int isNew;
    public int enableChapter;
    public int isFree;
    public int isVip;
    public int shelfStatus;
    public int doingStageCount;
    public double progress;

}
