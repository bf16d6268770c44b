/*
 * Pairs a section title with the list of books shown under it.
 */
package com.ximalaya.xmlyeducation.bean.module.book;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.List;

public class BookModuleBean {

    public String title;
    public List<BookBean> data;

}
