/*
 * Loads pages of courses for one enterprise and subject and pushes them to a CourseListView.
 * loadCourses requests ten items from offset 0 and replaces the view's list, while loadCoursePage
 * requests any offset and appends. Each request runs on an io thread and is delivered on the main
 * thread with errors delayed. Each subscription is held in one CompositeDisposable that destroy()
 * clears. A missing ApiClient, or a failed first-page request not marked as a cache success, leads
 * to a retry status that restarts the first-page load; a cache-success failure switches the view
 * to its empty view.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class GoodCoursePresenter implements CourseListContract.CourseListPresenter {

    private static final String LOG_TAG = "GoodCoursePresenter";
    private CourseListContract.CourseListView view;
    /**
     * Keeps the last non-empty first-page response; pages loaded through loadCoursePage are not
     * stored here.
     */
    private CourseDataHolder dataHolder;
    private boolean loadingShown;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public GoodCoursePresenter(CourseListContract.CourseListView view) {
        this.view = view;
        dataHolder = new CourseDataHolder();
    }

    @Override
    public void start() {
        // Only shows the loading state; the caller must still call loadCourses to request data, as
        // the retry click does.
        view.showLoading();
    }

    @Override
    public void loadCourses(int enterpriseId, int subjectId) {
        resetPagingState();

        Observable<TypeWrapper<ListCourseBean>> observable
                = requestFirstPage(enterpriseId, subjectId);

        // With no ApiClient instance nothing is requested. A status with a retry click is shown
        // instead, and the click hides the status, calls start() and requests the first page again.
        if (observable == null) {
            view.clearStatus();
            view.showStatus(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideStatus();
                    start();
                    loadCourses(enterpriseId, subjectId);
                }
            });
            return;
        }

        // The request runs on an io thread and results return on the main thread; the true flag
        // makes an error wait until items emitted before it have been delivered.
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListCourseBean> wrapper) throws Exception {
                        ListCourseBean bean = wrapper.getTypedValue();
                        // An empty or missing list ends loading and shows status 17 with the
                        // empty-list message instead of courses, so dataHolder keeps its previous
                        // value.
                        if (bean.data.dataList == null ||
                                bean.data.dataList.size() == 0) {
                            finishLoading();
                            view.showStatus(17, -1, "暂无课程", null);
                            return;
                        }
                        dataHolder.data = bean;
                        view.showCourses(bean != null ? bean.data : null);
                        finishLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // When the error reports a successful cache read the view switches to its
                        // empty view; any other error passes null to appendCourses and then shows
                        // the same retry status as the missing-client case.
                        if (throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                            view.initEmptyView();
                        } else {
                            view.appendCourses(null);

                            view.clearStatus();
                            view.showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.hideStatus();
                                    start();
                                    loadCourses(enterpriseId, subjectId);
                                }
                            });
                        }
                    }
                }));

    }

    private boolean hasMore = true;
    private boolean firstPage = true;

    private void resetPagingState() {
        hasMore = true;
        firstPage = true;
    }

    @Override
    public void loadCoursePage(int enterpriseId, int subjectId, int offset, int limit) {
        Observable<TypeWrapper<ListCourseBean>> observable
                = requestCoursePage(enterpriseId, subjectId, offset, limit);
        if (observable == null) {
            return;
        }

        disposables.add(observable.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListCourseBean> wrapper) throws Exception {
                        // A cached answer for a page past the first is not appended: the view gets
                        // null instead, e.g. offset 10 served from cache ends in
                        // appendCourses(null). Offset 0 lets a cached answer through.
                        if (offset > 0 && wrapper.isCache()) {
                            view.appendCourses(null);
                            finishLoading();
                            return;
                        }
                        ListCourseBean bean = wrapper.getTypedValue();
                        if (bean != null) {
                            view.appendCourses(bean.data);
                        }
                        finishLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Unlike loadCourses, errors here show no retry status and do not call
                        // finishLoading.
                        if (throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                            view.initEmptyView();
                        } else {
                            view.appendCourses(null);
                        }
                    }
                }));

    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCoursePage(int enterpriseId, int subjectId, int offset, int limit) {
        ApiClient client = ApiClient.Companion.getInstance();
        return (client != null) ?
                client.getServerApi().listCoursesByLearningStages(
                        enterpriseId,
                        subjectId,
                        offset,
                        limit) :
                null;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestFirstPage(int enterpriseId, int subjectId) {
        // The first page is fixed at offset 0 and ten items, so a following page would start at
        // offset 10.
        return requestCoursePage(enterpriseId, subjectId, 0, 10);
    }

    /**
     * Hides the status only while loadingShown is set, then stops the refresh indicator and clears
     * any status in every case.
     */
    private void finishLoading() {
        if (loadingShown) {
            view.hideStatus();
            loadingShown = false;
        }
        view.setRefreshing(false);
        view.clearStatus();
    }

    @Override
    public void destroy() {
        // clear() disposes every pending request but leaves the container usable, so a later load
        // can still add subscriptions.
        disposables.clear();
    }
}
