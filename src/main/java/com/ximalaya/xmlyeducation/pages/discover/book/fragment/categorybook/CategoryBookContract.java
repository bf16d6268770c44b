/*
 * Defines the view–presenter pair for one category's paged book list: the presenter reloads or
 * fetches a page by offset and size, and the view replaces or appends books and toggles
 * refreshing.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;


public interface CategoryBookContract {
	interface Presenter extends PresenterLifecycle {
		void refresh();
		void loadMore(int offset, int each);
	}

	interface View extends StatusView<Presenter> {
		void showBooks(ListBooksBean listBooks);

		void appendBooks(ListBooksBean listBooks);

		void setRefreshing(boolean refreshing);
	}
}
