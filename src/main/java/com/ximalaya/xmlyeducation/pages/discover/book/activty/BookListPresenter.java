/*
 * Loads book categories for the list screen. start shows the loading status and subscribes to the
 * server call on the IO scheduler, with results delivered on the main thread. A result is
 * unwrapped, stored in the holder, passed to the view, and the status is cleared. An error that is
 * not a cached-success wrapper clears the stored value, passes null to the view, and shows an
 * error status whose click hides it and starts again.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.activty;

import android.view.View;

import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class BookListPresenter implements BookListContract.Presenter {

  private BookListContract.View view;

  private BookCategoriesHolder store;

  /**
   * clear disposes the current subscriptions but leaves the container usable, so start can
   * subscribe again afterwards.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  public BookListPresenter(BookListContract.View view) {
    this.view = view;
    this.store = new BookCategoriesHolder();
  }

  @Override
  public void start() {
    view.showLoading();
    requestCategories();
  }

  private void requestCategories() {
    ApiClient apiClient = ApiClient.Companion.getInstance();
    // With no API client, nothing is requested and the loading status shown by start stays up.
    if (apiClient != null) {
      disposables.add(apiClient.getServerApi().getBookCategories()
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Object>() {
                       @Override
                       public void accept(Object book) throws Exception {
                         // The stream delivers plain objects, so each result is cast to a wrapper
                         // around the categories.
                         handleCategories((TypeWrapper<BookCategoriesBean>) book);
                       }

                       public void handleCategories(TypeWrapper<BookCategoriesBean> wrapper) throws Exception {
                         BookCategoriesBean data = wrapper.getTypedValue();

                         // The result is stored before the view is told, so the holder is up to
                         // date by the time the view reacts.
                         store.categories = data;
                         view.onCategoriesLoaded(data);

                         view.clearStatus();
                       }
                     },
              new Consumer<Object>() {
                @Override
                public void accept(Object throwable) throws Exception {
                  handleError((Throwable) throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                  throwable.printStackTrace();
                  // A wrapped error whose cache step succeeded returns here, leaving both the
                  // store and the view unchanged.
                  if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                    return;
                  }

                  store.categories = null;
                  view.onCategoriesLoaded(null);
                  view.clearStatus();
                  // Retry path: the click hides the status and calls start again, which shows
                  // loading and adds a new subscription to the same container.
                  view.showStatus(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          view.hideStatus();
                          start();
                        }
                      });
                }
              }));
    }
  }

  @Override
  public void destroy() {
    // Disposes pending requests, so no result or error reaches the view afterwards.
    disposables.clear();
  }
}
