package com.ximalaya.xmlyeducation.bean.module.youxiang;

import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;

import java.util.List;

/**
 * The selected-courses module: its title, first courses and whether there are more.
 */
public class YouxiangDataBean {
    private String title;
    private boolean hasMore;
    private List<RecommendCourseBean> data;

    public String getTitle() {
        return title;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public List<RecommendCourseBean> getData() {
        return data;
    }
}
