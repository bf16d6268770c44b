/*
 * Pairs the book-list screen with its presenter: the presenter only needs to be started, while the
 * view receives loaded categories (null on failure) and category picks, and reports the current
 * category id.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.activty;

import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

public interface BookListContract {

  interface Presenter extends PresenterLifecycle {
    void start();
  }

  interface View extends StatusView<Presenter> {

    void onCategorySelected(BaseCategory category);

    void onCategoriesLoaded(BookCategoriesBean categories);

    int getCategoryId();

  }

}
