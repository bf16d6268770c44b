/*
 * One page of recommendation entries plus a total count, with a helper that unwraps each entry
 * into its course.
 */
package com.ximalaya.xmlyeducation.bean.recommend;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class ListRecommendDataBean {
    public List<RecommendBean> dataList;
    public int totalCount;

    /**
     * Returns null, not an empty list, when dataList is null or empty; otherwise keeps entry
     * order, and an entry with a null item adds null.
     */
    @Nullable
    public List<CourseBean> toCourseBean() {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }

        int size = dataList.size();
        List<CourseBean> courseBeans = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            courseBeans.add(dataList.get(i).item);
        }
        return courseBeans;
    }
}
