/*
 * Plain category holder with an id and a name, built either empty for field-by-field filling or
 * with both values at once.
 */
package com.ximalaya.xmlyeducation.bean.category;

/**
 * 课程目录 item bean
 */
public class BaseCategory {
    public BaseCategory() {

    }

    public BaseCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int categoryId;
    public String categoryName;
}
