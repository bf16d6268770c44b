/*
 * Carries a possibly null list of BookBean and an int totalCount that is kept apart from the
 * list's own size.
 */
package com.ximalaya.xmlyeducation.bean.book.listbooks;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.book.BookBean;

import java.util.List;

/**
 *  分类 页面的讲义列表Bean
 */
public class ListBooksDataBean {
    @Nullable
    public List<BookBean> dataList;
    public int totalCount;
}
