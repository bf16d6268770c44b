/*
 * Wraps a BooksBean page as the data of a BaseBean subtype.
 */
package com.ximalaya.xmlyeducation.bean.book.homepage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 首页返回的 讲义列表bean
 */
public class ListIndexBooksBean extends BaseBean {
    public BooksBean data;
}
