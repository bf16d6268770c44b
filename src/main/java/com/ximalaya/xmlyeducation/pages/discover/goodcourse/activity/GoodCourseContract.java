/*
 * Links the category tab screen to its presenter. The presenter pushes loaded categories through
 * showCategories, and the view exposes and accepts the chosen category; the presenter adds nothing
 * beyond its lifecycle.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean;

public interface GoodCourseContract {
    interface View extends StatusView<Presenter> {
        void showCategories(CourseCategoriesBean response);
        int getSelectedCategoryId();
        void onCategorySelected(BaseCategory category);
    }

    interface Presenter extends PresenterLifecycle {
    }
}
