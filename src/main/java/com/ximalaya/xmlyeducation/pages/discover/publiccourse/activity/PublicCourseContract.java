/*
 * Pairs a presenter with only PresenterLifecycle's methods and a status view that also takes
 * loaded categories, reports the current category id and handles a chosen category.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean;

public interface PublicCourseContract {
	interface Presenter extends PresenterLifecycle {

	}

	interface View extends StatusView<Presenter> {
		void showCategories(PublicCourseCategorysBean categorys);
		int getCategoryId();
		void onCategorySelected(BaseCategory category);
	}
}
