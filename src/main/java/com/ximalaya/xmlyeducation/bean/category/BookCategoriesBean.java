/*
 * Holds the book page's categories and can re-expose them as the shared BaseCategoriesBean type.
 */
package com.ximalaya.xmlyeducation.bean.category;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲义页面的分类目录条目Bean
 */
public class BookCategoriesBean extends BaseBean {

    @Nullable
    public List<BookCategory> data;

    /**
     * Copies references into a new list because a List of BookCategory is not a List of
     * BaseCategory in Java. Null data yields null, an empty list yields a bean with an empty list,
     * and three categories give a list of the same three objects.
     */
    @Nullable
    public BaseCategoriesBean toBaseCategoriesBean() {
        if (data == null) {
            return null;
        }

        BaseCategoriesBean baseCategoriesBean = new BaseCategoriesBean();
        int length = data.size();
        baseCategoriesBean.data = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            baseCategoriesBean.data.add(data.get(i));
        }
        return baseCategoriesBean;
    }
}
