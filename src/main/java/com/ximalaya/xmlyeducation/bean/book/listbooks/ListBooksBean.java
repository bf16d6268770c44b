/*
 * Holds an optional ListBooksDataBean in data, so callers must check it for null before use.
 */
package com.ximalaya.xmlyeducation.bean.book.listbooks;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 分类 页面的讲义列表Bean
 */
public class ListBooksBean extends BaseBean {
    @Nullable
    public ListBooksDataBean data;
}
