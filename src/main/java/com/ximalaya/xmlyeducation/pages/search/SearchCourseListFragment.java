/*
 * Course result tab built on the shared search list; initEmptyView returns 3.
 */
package com.ximalaya.xmlyeducation.pages.search;

public class SearchCourseListFragment extends BaseSearchListFramgnet {
    @Override
    public int initEmptyView() {
        return 3;
    }
}
