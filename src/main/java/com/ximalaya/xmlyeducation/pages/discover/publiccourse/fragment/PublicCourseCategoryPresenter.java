/*
 * Fetches a category's courses for the public-course fragment and pushes the results into its
 * view. destroy() shows the loading status and calls reload(), which clears the stored page and
 * requests the first 10 courses by the category's tag and the user's enterprise id. loadMore()
 * fetches later pages through a different endpoint. It passes them to appendCourseList, or passes
 * null when the page should not be added. Both requests run on the io scheduler and deliver on the
 * main thread, and an error backed by a cache hit is dropped so the cached data stays on screen.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class PublicCourseCategoryPresenter implements PublicCourseCategoryContract.Presenter {
    private PublicCourseCategoryContract.View view;
    private CourseListState state;

    public PublicCourseCategoryPresenter(PublicCourseCategoryContract.View v, @NonNull PublicCourseCategory category) {
        view = v;
        state = new CourseListState();
        state.category = category;
    }

    @Override
    public void destroy() {
        // Serves both the first load and the retry button, so the view enters its loading status
        // before each refetch.
        view.showLoading();
        reload();
    }

    @Override
    public void reload() {
        state.clear();
        requestFirstPage();
    }

    private void requestFirstPage() {
        if (state.category == null) {
            // Without a category nothing is requested; the view is only taken out of loading.
            view.setLoading(false);
            view.clearStatus();
            return;
        }

        // Offset 0 and page size 10 line up with the fragment's load-more page size.
        Observable<TypeWrapper<ListCourseBean>> observable = fetchPage(state.category.getTagId(), 0, 10);
        if (observable != null) {
            // delayError true makes an error wait until items already emitted, such as a cached
            // page, have been delivered on the main thread.
            observable.observeOn(AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((TypeWrapper<ListCourseBean>) o);
                }

                public void handleResult(TypeWrapper<ListCourseBean> value) throws Exception {
                    ListCourseBean courseList = value.getTypedValue();

                    // Only a non-empty page is stored and shown; a null value or an empty list
                    // leaves the fragment's current rows.
                    if (courseList != null && courseList.data != null && courseList.data.dataList != null && courseList.data.dataList.size() > 0) {
                        state.courseList = courseList;
                        view.showCourseList(courseList.data);
                    }

                    // Status is cleared before the empty-category check, so the message shown
                    // below is not wiped right after it appears.
                    view.clearStatus();
                    view.setLoading(false);

                    // totalCount 0 shows the empty-category status with its fixed message; a
                    // non-zero total with an empty list shows nothing extra.
                    if (courseList != null && courseList.data != null && courseList.data.totalCount == 0) {
                        view.showStatus(18, -1, "该分类暂无课程", null);
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (throwable instanceof CachedExceptionWrapper) {
                        CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                        if (wrapper.isCacheSuccess()) { // 有缓存数据则不显示错误信息了
                            return;
                        }
                    }

                    // The fragment ignores showCourseList(null), so rows from an earlier load stay
                    // visible under the error status.
                    state.courseList = null;
                    view.showCourseList(null);
                    view.clearStatus();
                    view.setLoading(false);
                    view.showStatus(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PublicCourseCategoryPresenter.this.view.hideStatus();
                            // Retrying goes through destroy() to show loading again and refetch
                            // the first page.
                            PublicCourseCategoryPresenter.this.destroy();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadMore(int offset, int limit) {
        // No category means no request and no view callback, so the footer keeps its current
        // state.
        if (state.category == null) return;

        Observable<TypeWrapper<ListCourseBean>> observable = fetchPageByTag(offset, limit, state.category.getTagId());
        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((TypeWrapper<ListCourseBean>) o);
                }

                public void handleResult(TypeWrapper<ListCourseBean> value) throws Exception {
                    // A cached copy of a later page is not appended, so its courses do not show
                    // twice once the server's copy arrives.
                    if (offset > 0 && value.isCache()) {
                        view.appendCourseList(null);
                        return;
                    }
                    ListCourseBean courseList = value.getTypedValue();
                    // A missing or empty list here reaches appendCourseList's showError branch
                    // instead of being appended.
                    view.appendCourseList(courseList.data);
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (throwable instanceof CachedExceptionWrapper) {
                        CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                        if (wrapper.isCacheSuccess()) { // 有缓存数据则不显示错误信息了
                            return;
                        }
                    }

                    // Any failure without a cache hit is reported as a null page, which the
                    // fragment shows with showNoMore.
                    view.appendCourseList(null);
                }
            });
        }

    }


    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchPage(long categoryId, int start, int pageSize) {
        ApiClient client = ApiClient.Companion.getInstance();
        // The enterprise id is -1 for a guest; the other numeric arguments are fixed for every
        // request.
        return client.getServerApi().listCorpCourses(getEnterpriseId(), categoryId, 1, start, 3, pageSize);
    }

    private int getEnterpriseId() {
        int enterpriseId = -1;
        // The service registered as "account" is cast to LoginController, so any other type throws
        // here.
        LoginController loginService = (LoginController) MainApplication.getInstance().getService("account");
        boolean loggedIn = loginService.isLogin();
        if (loggedIn) {
            Account account = (Account) loginService.getAccount();
            enterpriseId = account.getUserInfo().enterpriseId;
        }

        return enterpriseId;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchPageByTag(int offset, int pageSize, long tagId) {
        ApiClient client = ApiClient.Companion.getInstance();
        // A null client returns null, and loadMore then sends no request and no callback.
        if (client != null) {
            return client.getServerApi().listCourses(offset, pageSize, tagId);
        }

        return null;
    }

}
