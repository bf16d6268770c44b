/*
 * Loads the internal course list for the logged-in user's enterprise and feeds it to an
 * InnerViewContract. start shows loading and fetches the first 100 courses from offset 0, and
 * loadMoreCourses fetches a later slice that the view appends. Each request runs on an io thread
 * and is delivered on the main thread with errors delayed. Each subscription is held in one
 * CompositeDisposable that destroy clears. Without an ApiClient instance neither load does
 * anything. Failures lead either to showNetworkError or to a retry status whose click calls start
 * again.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class InnerCoursePresenter implements InnerCourseContract.InnerPresenterContract {
    private InnerCourseContract.InnerViewContract view;
    /**
     * Holds the data of the last first-page response with a non-null bean; appended pages are not
     * stored.
     */
    private InnerCourseDataHolder state;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public InnerCoursePresenter(InnerCourseContract.InnerViewContract view) {
        this.view = view;
        state = new InnerCourseDataHolder();
    }

    @Override
    public void start() {
        view.showLoading();
        loadCourses();
    }

    @Override
    public void loadCourses() {
        // Every reload asks for up to 100 courses from offset 0, so a refresh restarts from the
        // top.
        Observable<TypeWrapper<ListCourseBean>> observable
                = requestCourses(0, 100);

        // With no ApiClient instance nothing happens, and the view's refresh indicator and status
        // stay as they were.
        if (observable != null) {
            disposables.add(observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListCourseBean> wrapper) {
                            // Refresh and status are reset before any check, so even a null result
                            // stops the spinner.
                            view.setRefreshing(false);
                            view.clearStatus();

                            ListCourseBean bean = wrapper.getTypedValue();
                            if (bean == null) {
                                // A null value read from cache is dropped silently; a null from
                                // the network shows status 10 with a retry that calls start().
                                if (!wrapper.isCache()) {
                                    view.showStatus(10, -1, null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    view.hideStatus();
                                                    start();
                                                }
                                    });
                                }
                                return;
                            }

                            state.data = bean.data;
                            view.showCourses(bean.data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A cache-success failure only calls showNetworkError and leaves the
                            // refresh state untouched; other failures stop refreshing and show the
                            // retry status.
                            if (throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                view.showNetworkError();
                            } else {
                                view.setRefreshing(false);

                                view.showStatus(10, -1, null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                view.hideStatus();
                                                start();
                                            }
                                });
                            }
                        }
                    }));
        }
    }

    @Override
    public void loadMoreCourses(int offset, int limit) {
        Observable<TypeWrapper<ListCourseBean>> observable
                = requestCourses(offset, limit);

        if (observable != null) {
            disposables.add(observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListCourseBean> wrapper) {
                            // A cached slice past offset 0 is not appended; the view gets null
                            // instead, e.g. offset 100 served from cache.
                            if (wrapper.isCache() && offset > 0) {
                                view.appendCourses(null);
                                return;
                            }
                            ListCourseBean bean = wrapper.getTypedValue();
                            if(bean != null) {
                                view.appendCourses(bean.data);
                            } else {
                                view.appendCourses(null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Same split as the first-page load, but a non-cache failure ends
                            // paging with appendCourses(null) instead of a retry status.
                            if (throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                view.showNetworkError();
                            } else {
                                view.appendCourses(null);
                            }
                        }
                    }));
        }
    }

    /**
     * Returns null when ApiClient has no instance; both callers skip the request then.
     */
    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCourses(int offset, int limit) {
        ApiClient client = ApiClient.Companion.getInstance();

        // The arguments -1L, 1 and 1 are fixed on every call; only the enterprise id, offset and
        // limit vary.
        return (client != null) ?
                client.getServerApi().listCorpCourses(
                        getEnterpriseId(), -1L, 1, offset, 1, limit) :
                null;
    }

    /**
     * Reads the enterprise id from the account service; a logged-out user gives -1, which is then
     * sent as the enterprise id.
     */
    private int getEnterpriseId() {
        LoginController loginController =
                (LoginController) MainApplication.getInstance().getService("account");

        if(loginController.isLogin()) {
            return ((Account) loginController.getAccount()).getUserInfo().enterpriseId;
        }
        return -1;
    }

    @Override
    public void destroy() {
        // clear() disposes pending requests but leaves the container usable for later loads.
        disposables.clear();
    }
}
