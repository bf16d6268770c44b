/*
 * Pairs the book list screen with its presenter: the presenter calls showCategories and showBooks
 * as its two first-page requests finish, setLoading to stop the spinner, and appendBooks for each
 * extra page, while the view calls loadData on refresh and loadMoreBooks when the user scrolls to
 * the end.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksDataBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;

public interface BookListContract {
    public interface BookListViewApi extends StatusView<BookListPresenterApi> {
        void showBooks(ListBooksBean books);

        /**
         * A null bean means no more pages, and a bean with an empty list means the page failed.
         */
        void appendBooks(ListBooksDataBean bean);

        void showCategories(BookCategoriesBean categories);

        void setLoading(boolean loading);

        void initEmptyView();
    }

    public interface BookListPresenterApi extends PresenterLifecycle {
        void loadData();

        /**
         * The offset is how many books are already shown, and count is the page size.
         */
        void loadMoreBooks(int offset,int count);
    }
}
