/*
 * Wraps a single BookBean in data, alongside whatever BaseBean carries.
 */
package com.ximalaya.xmlyeducation.bean.book.bookdetail;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;

/**
 * BookDetailBean
 */
public class BookDetailBean extends BaseBean {
    public BookBean data;
}
