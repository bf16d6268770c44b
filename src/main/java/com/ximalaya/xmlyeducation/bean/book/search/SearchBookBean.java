/*
 * Extends BookBean with searchContext, the search text attached to a result.
 */
package com.ximalaya.xmlyeducation.bean.book.search;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

/**
 * 带搜索文本的讲义搜索结果
 */
public class SearchBookBean extends BookBean {
    public String searchContext;
}
