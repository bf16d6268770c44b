/*
 * Course search page; getDataList narrows the base raw List to SearchCourseBean and returns the
 * field as is.
 */
package com.ximalaya.xmlyeducation.bean.search;

import com.ximalaya.xmlyeducation.bean.course.search.SearchCourseBean;

import java.util.List;

public class SearchCourseListBean extends BaseSearchListbean {
    public List<SearchCourseBean> dataList;
    @Override public List<SearchCourseBean> getDataList() {
        return dataList;
    }
}
