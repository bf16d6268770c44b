/*
 * Book search page; getDataList returns the raw dataList unchanged through the base class's
 * generic accessor.
 */
package com.ximalaya.xmlyeducation.bean.search;

import com.ximalaya.xmlyeducation.bean.book.search.SearchBookBean;

import java.util.List;

public class SearchBookListBean extends BaseSearchListbean {
    public List<SearchBookBean> dataList;
    @Override public List<SearchBookBean> getDataList() {
        return dataList;
    }
}
