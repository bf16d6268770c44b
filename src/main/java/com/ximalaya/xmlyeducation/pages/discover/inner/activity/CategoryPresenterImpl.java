/*
 * Loads the course category list and hands it to its view. destroy() shows the loading state and
 * starts the request; a result is stored in CategoryState and passed to showCategories. A failure
 * clears the state, passes null and shows a retry status whose click runs destroy() again. The
 * request runs on the io scheduler, and both callbacks run on the Android main thread.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class CategoryPresenterImpl implements CategoryContract.CategoryPresenter {

    private CategoryContract.CategoryView view;
    private CategoryState state;

    public CategoryPresenterImpl(CategoryContract.CategoryView view) {
        this.view = view;
        this.state = new CategoryState();
    }

    @Override
    public void destroy() {
        view.showLoading();
        loadCategories();
    }

    /**
     * 获取分类列表
     */
    private void loadCategories() {
        // fetchCategories() yields null when no ApiClient instance exists; then nothing is
        // requested, and the loading state set by destroy() stays.
        final Observable<TypeWrapper<InnerCourseCategoriesBean>> source = fetchCategories();
        if (source == null) {
            return;
        }

        // delayError is true, so an error from the source is delivered after any values already
        // queued for the main thread, not ahead of them.
        source.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<InnerCourseCategoriesBean>>() {
                    @Override
                    public void accept(TypeWrapper<InnerCourseCategoriesBean> bean) throws Exception {
                        final InnerCourseCategoriesBean categories = bean.getTypedValue();
                        state.categories = categories;
                        view.showCategories(categories);
                        view.hideStatus();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();

                        // When the wrapper reports isCacheSuccess(), the error is dropped, and
                        // whatever the success callback already showed stays on screen.
                        if (throwable instanceof CachedExceptionWrapper) {
                            final CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                            if (wrapper.isCacheSuccess()) {
                                return;
                            }
                        }
                        state.categories = null;
                        view.showCategories(null);
                        view.hideStatus();
                        // The retry listener clears the status first, then reruns the whole load
                        // through destroy(), which shows loading again.
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.clearStatus();
                                destroy();
                            }
                        });
                    }
                });
    }

    @Nullable
    private Observable<TypeWrapper<InnerCourseCategoriesBean>> fetchCategories() {
        final ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return null;
        }
        return apiClient.getServerApi().getInnerCourseCategories(1);
    }
}
