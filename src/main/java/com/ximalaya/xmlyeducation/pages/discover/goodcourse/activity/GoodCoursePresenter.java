/*
 * Loads the course categories for the good course screen. destroy shows the loading status and
 * subscribes to the server's category stream, which emits typed wrappers. Each value is stored in
 * the cache, passed to showCategories and then clears the status. Failures show a retry status
 * unless the error reports that a cached value succeeded. Work is subscribed on the IO scheduler
 * and delivered on the main thread.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class GoodCoursePresenter implements GoodCourseContract.Presenter {

    private GoodCourseContract.View view;
    private GoodCourseCache cache;


    public GoodCoursePresenter(GoodCourseContract.View view) {
        this.view = view;
        this.cache = new GoodCourseCache();
    }

    /**
     * Used as the first load and as retry: it shows loading and starts a new category request.
     */
    @Override
    public void destroy() {

        view.showLoading();
        loadCategories();
    }

    private void loadCategories() {
        Observable<TypeWrapper<CourseCategoriesBean>> observable = fetchCategories();
        if (observable != null) {
            // The true flag delays errors on the main thread until values already queued are
            // delivered, so a cached value can arrive before a failure.
            observable
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onCategoriesLoaded((TypeWrapper<CourseCategoriesBean>) o);
                        }

                        // Every value updates the cache and the view. A null value is ignored by
                        // the activity's showCategories, but the status is still cleared.
                        public void onCategoriesLoaded(TypeWrapper<CourseCategoriesBean> response) throws Exception {
                            CourseCategoriesBean categories = response.getTypedValue();

                            cache.data = categories;

                            view.showCategories(categories);
                            view.clearStatus();
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLoadFailed((Throwable) o);
                        }

                        public void onLoadFailed(Throwable error) throws Exception {
                            error.printStackTrace();

                            // An error that wraps a successful cache read returns here, leaving
                            // the categories already shown and the cache untouched.
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                return;
                            }

                            cache.data = null;

                            view.showCategories(null);
                            view.clearStatus();
                            // Status 10 with a retry click that hides the status and runs destroy
                            // again.
                            view.showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.hideStatus();
                                    destroy();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Returns null when ApiClient has no instance, and loadCategories then subscribes to nothing.
     */
    @Nullable
    private Observable<TypeWrapper<CourseCategoriesBean>> fetchCategories() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        return apiClient != null ? apiClient.getServerApi().getCourseCategories() : null;
    }
}
