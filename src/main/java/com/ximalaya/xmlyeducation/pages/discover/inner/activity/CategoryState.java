/*
 * Holds the latest category result; the presenter sets null after a failed load.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean;

public class CategoryState {
  public InnerCourseCategoriesBean categories;
}
