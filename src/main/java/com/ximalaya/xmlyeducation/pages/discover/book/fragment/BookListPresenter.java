/*
 * Loads the book list screen's data: loadData resets two pending flags and starts the category and
 * first-page book requests in parallel on an io thread, delivering results on the main thread.
 * Each result is stored in a BookListHolder and passed to the view, then updateState hides the
 * loading state once either request has data, or shows a retry status when both have failed.
 * loadMoreBooks fetches later pages separately and reports each one through appendBooks. Errors
 * carrying cached data only trigger the view's toast.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment;

import android.view.View;

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BookListPresenter implements BookListContract.BookListPresenterApi {
    private static final String TAG = "BookListPresenter";
    private BookListContract.BookListViewApi view;
    private BookListHolder dataHolder;

    /**
     * Set when the retry status is shown, so hideLoading calls hideStatus only when there is one
     * to remove.
     */
    private boolean retryShown;

    /**
     * Each flag is true until its request succeeds, so data left in the holder from an earlier
     * load does not count until the new response arrives.
     */
    private boolean categoriesPending = true;
    private boolean listPending = true;

    public BookListPresenter(BookListContract.BookListViewApi v) {
        this.view = v;
        dataHolder = new BookListHolder();
    }

    @Override
    public void destroy() {
        // Shows the loading status and reloads; the retry click also calls this.
        view.showLoading();
        loadData();
    }

    @Override
    public void loadData() {
        // Flags are reset before both requests start, so a fast response cannot be marked done and
        // then reset.
        resetPending();
        loadCategories();
        loadBooks();
    }

    private void resetPending() {
        categoriesPending = true;
        listPending = true;
    }

    private void loadCategories() {
        ApiClient instance = ApiClient.Companion.getInstance();
        if (instance != null) {
            // Callbacks run on the main thread so they can touch views; the true flag makes an
            // error wait until earlier results have been delivered.
            instance.getServerApi()
                    .getBookCategories()
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<BookCategoriesBean>>() {
                        @Override
                        public void accept(TypeWrapper<BookCategoriesBean> bookCategoriesBeanTypeWrapper) throws Exception {
                            onCategories(bookCategoriesBeanTypeWrapper);
                        }

                        void onCategories(TypeWrapper<BookCategoriesBean> response) throws Exception {
                            // The flag is cleared before updateState so this response counts as
                            // loaded even when its data is null.
                            categoriesPending = false;
                            BookCategoriesBean data = response.getTypedValue();
                            dataHolder.categories = data;
                            view.showCategories(data);
                            updateState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onCategoriesError(throwable);
                        }

                        void onCategoriesError(Throwable e) throws Exception {
                            e.printStackTrace();
                            // When the cache already delivered data, only the view's toast is
                            // shown and the loading state is not changed.
                            if (e instanceof CachedExceptionWrapper) {
                               if (((CachedExceptionWrapper) e).isCacheSuccess()) {
                                   view.initEmptyView();
                                   return;
                               }
                            }
                            categoriesPending = true;
                            // An empty bean replaces the old categories, but hasCategories stays
                            // false because the pending flag is set again.
                            dataHolder.categories = new BookCategoriesBean();
                            updateState(true);
                        }
                    });
        }

    }

    private void loadBooks() {
        ApiClient instance = ApiClient.Companion.getInstance();
        if (instance != null) {
            instance.getServerApi()
                    .listBooksByPage(0, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<ListBooksBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListBooksBean> listBooksBeanTypeWrapper) throws Exception {
                          onBooks(listBooksBeanTypeWrapper);
                        }

                        void  onBooks( TypeWrapper<ListBooksBean> response) throws Exception {
                            // Example: if categories failed first and the retry status is showing,
                            // this success makes hasBooks true and hideLoading removes the retry
                            // status.
                            listPending = false;
                            ListBooksBean data = response.getTypedValue();
                            dataHolder.books= data;
                            view.showBooks(data);
                            updateState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onBooksError(throwable);
                        }

                        void onBooksError(Throwable e) throws Exception {
                            e.printStackTrace();
                            if (e instanceof CachedExceptionWrapper) {
                                if (((CachedExceptionWrapper) e).isCacheSuccess()) {
                                    view.initEmptyView();
                                    return;
                                }
                            }
                            // A book error leaves listPending set, so a later category error
                            // can still show the retry status.
                            listPending = true;
                            updateState(true);

                        }
                    });
        }
    }
    @Override
    public void loadMoreBooks(int offset,int count){
        ApiClient instance = ApiClient.Companion.getInstance();
        instance.getServerApi()
                .listBooksByPage(offset,count)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<ListBooksBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListBooksBean> listBooksBeanTypeWrapper) throws Exception {
                       onMoreBooks(listBooksBeanTypeWrapper);
                    }

                    void onMoreBooks(TypeWrapper<ListBooksBean> response) throws  Exception{
                        // A cached page beyond the first is reported as no more pages instead of
                        // appending cached books.
                        if (offset > 0 && response.isCache()) {
                            view.appendBooks(null);
                            return;
                        }
                        ListBooksBean listBookBean = response.getTypedValue();
                        // A null body is also reported as no more pages.
                        if (listBookBean!=null){
                            view.appendBooks(listBookBean.data);
                        }else{
                            view.appendBooks(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onMoreBooksError(throwable);
                    }

                    void onMoreBooksError(Throwable e) throws  Exception{
                        e.printStackTrace();
                        if (e instanceof CachedExceptionWrapper) {
                            if (((CachedExceptionWrapper) e).isCacheSuccess()) {
                               view.initEmptyView();
                                return;
                            }
                        }
                        // Other failures are likewise reported as no more pages.
                        view.appendBooks(null);
                    }
                });
    }
    /**
     * Either loaded response hides the loading state. The retry status needs an error and both
     * flags still pending; for example, a category error while books are still loading shows it,
     * and a later book success hides it.
     */
    private void updateState(boolean fromError) {
        if (hasCategories() || hasBooks()) {
            hideLoading();
        } else if (fromError && shouldShowRetry()) {
            // The click removes the status and reloads both requests through destroy.
            view.showStatus(10, -1,null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideStatus();
                    destroy();
                }
            });
            retryShown = true;
        }
    }

    /**
     * Ends with clearStatus, which makes the view rebuild its list, so this runs once per response
     * that arrives with data or the other already loaded.
     */
    private void hideLoading() {
       if (retryShown) {
           view.hideStatus();
           retryShown = false;
       }
       view.setLoading(false);
       view.clearStatus();
    }

    private boolean hasCategories() {
        // True only after a successful response in the current load.
        return dataHolder.categories != null && !categoriesPending;
    }

    private boolean hasBooks() {
        // True only after a successful first-page response in the current load.
        return dataHolder.books != null && !listPending;
    }

    private boolean shouldShowRetry() {
        // Both requests must still be pending, so a single failure never shows the retry status
        // while the other request has data.
        return listPending && categoriesPending;
    }
}
