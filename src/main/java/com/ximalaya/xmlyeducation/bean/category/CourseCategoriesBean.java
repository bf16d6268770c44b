/*
 * Holds course categories with their counts and can return them as a BaseCategoriesBean for code
 * that needs only the id and name.
 */
package com.ximalaya.xmlyeducation.bean.category;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 课程目录 Bean
 */
public class CourseCategoriesBean extends BaseBean {
    public List<CourseCategory> data;

    /**
     * Builds a new list of the same CourseCategory objects typed as BaseCategory. Null data gives
     * null, so callers must check the result.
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
