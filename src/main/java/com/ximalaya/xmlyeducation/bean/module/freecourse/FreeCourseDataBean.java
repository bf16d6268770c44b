/*
 * Holds a titled list of discover entries and unwraps them into plain recommended courses.
 */
package com.ximalaya.xmlyeducation.bean.module.freecourse;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseDataBean {
    public String title;
    public List<DiscoverCourseBean> data;

    /**
     * Returns null, not an empty list, when data is null or empty. Otherwise it copies each
     * entry's item in order, so three entries give three courses.
     */
    @Nullable
    public List<RecommendCourseBean> toCourse() {
        if (data == null || data.size() == 0) {
            return null;
        }

        int size = data.size();
        List<RecommendCourseBean> course = new ArrayList<>(size);

        for(int i = 0;i < size;i ++) {
            DiscoverCourseBean courseBean = data.get(i);
            course.add(courseBean.item);
        }

        return course;
    }
}
