/*
 * Declares the view and presenter pair for the category screen: the presenter loads categories,
 * and the view shows them, reports its selected id and reacts to a picked category.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean;

public interface CategoryContract {
  interface CategoryView extends StatusView<CategoryPresenter> {
    void showCategories(InnerCourseCategoriesBean categories);

    int getSelectedCategoryId();

    void onCategorySelected(BaseCategory category);
  }

  interface CategoryPresenter extends PresenterLifecycle {}
}
