package com.ximalaya.xmlyeducation.bean.Chapter;

/**
 * A chapter's name and id, as filled from a response.
 */
public class ChapterBean {
    public String name; // 章节名称
    public long chapterId; // 章节 id
}
