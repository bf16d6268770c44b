/*
 * Groups a list of BookBean with two flags and a count that travel with it for the home page list.
 */
package com.ximalaya.xmlyeducation.bean.book.homepage;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.List;

/**
 * BooksBean
 */

public class BooksBean {
    public List<BookBean> books;
    public boolean hasMore;
    public boolean showMore;
    public int showCount;
}
