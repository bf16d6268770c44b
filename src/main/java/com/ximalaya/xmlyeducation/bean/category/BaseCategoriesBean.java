/*
 * Shared shape for category lists: an optional list of BaseCategory in data, which
 * BookCategoriesBean and CourseCategoriesBean convert into.
 */
package com.ximalaya.xmlyeducation.bean.category;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.List;

/**
 * categories Bean
 */
public class BaseCategoriesBean extends BaseBean {
    @Nullable
    public List<BaseCategory> data;
}
