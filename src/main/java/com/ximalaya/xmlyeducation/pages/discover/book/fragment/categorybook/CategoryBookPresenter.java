/*
 * Loads one category's books from the server API on an IO thread and delivers results to the view
 * on the main thread. refresh clears the model and fetches the first page of 10. loadMore fetches
 * a page at a given offset and hands it to appendBooks. Both paths ignore an error that the cache
 * already answered and report any other error to the view. destroy shows the loading status and
 * starts a refresh; the view calls it to begin, and the retry handler on the error status calls it
 * again.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook;

import android.support.annotation.NonNull;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategory;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;


public class CategoryBookPresenter implements CategoryBookContract.Presenter {
	private CategoryBookContract.View view;
	private CategoryBookModel model;

	public CategoryBookPresenter(CategoryBookContract.View view, @NonNull BookCategory category) {
		this.view = view;
		model = new CategoryBookModel();
		model.category = category;
	}

	@Override
	public void destroy() {
		view.showLoading();
		refresh();
	}

	@Override
	public void refresh() {
		model.clear();
		loadCategoryBooks();
	}

	private void loadCategoryBooks() {
		// Without a category there is nothing to fetch, so the spinner and any status are cleared
		// instead.
		if (model.category == null) {
			view.setRefreshing(false);
			view.clearStatus();
			return;
		}
		ApiClient client = ApiClient.Companion.getInstance();
		// When no client instance exists, no request is made and the view is left as it is.
		if (client != null) {
			client.getServerApi()
				.listBooks(0, 10, model.category.categoryId)
				.observeOn(AndroidSchedulers.mainThread(), true )
				.subscribeOn(Schedulers.io())
				.subscribe(
					(wrap) -> {
						ListBooksBean books = wrap.getTypedValue();
						model.books = books;
						view.showBooks(books);
						view.clearStatus();
						view.setRefreshing(false);
						// A total of 0 marks an empty category, so an empty-state status replaces
						// the one just cleared.
						if (books != null && books.data != null && books.data.totalCount == 0) {
							view.showStatus(19, -1, "该分类暂无书籍", null);
						}
					},
					(throwable) -> {
						// a failure already answered from the cache is ignored
						if ((throwable instanceof CachedExceptionWrapper && !((CachedExceptionWrapper) throwable).isCacheSuccess())
							|| !(throwable instanceof CachedExceptionWrapper)) {
							model.books = null;

							view.showBooks(null);

							view.setRefreshing(false);
							// The error status carries a retry handler that hides the status and
							// starts over through destroy.
							view.showStatus(10, -1, null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									view.hideStatus();
									destroy();
								}
							});
						}
					}
				);
		}
	}

	@Override
	public void loadMore(final int offset, int each) {
		if (model.category == null) {
			return;
		}
		ApiClient client = ApiClient.Companion.getInstance();
		if (client != null) {
			client.getServerApi()
				.listBooks(offset, each, model.category.categoryId)
	            .subscribeOn(Schedulers.io())
	            .observeOn(AndroidSchedulers.mainThread(), true)
	            .subscribe((wrap)-> {
	                    // A cached answer for a later page counts as the end of paging and passes
	                    // null, so the view shows no more. A cached first page, at offset 0, is
	                    // still appended.
	                    if (wrap.isCache() && offset > 0) {
	                        view.appendBooks(null);
	                    } else {
	                        view.appendBooks(wrap.getTypedValue());
	                    }
	                },
	                (throwable) -> {
	                    if ((throwable instanceof CachedExceptionWrapper && !((CachedExceptionWrapper) throwable).isCacheSuccess())
	                            || !(throwable instanceof CachedExceptionWrapper)) {
	                        view.appendBooks(null);
	                    }
	                });
		}
	}
}
