/*
 * Book result tab built on the shared search list; initEmptyView returns 2.
 */
package com.ximalaya.xmlyeducation.pages.search;

public class SearchBookListFragment extends BaseSearchListFramgnet {
    @Override
    public int initEmptyView() {
        return 2;
    }
}
