/*
 * Loads a category's courses over the network on the IO scheduler and delivers them on the main
 * thread to a CourseBasicContract view. The first page (offset 0, 10 items) goes through refresh
 * or destroy into fetchCourses, and its result reaches showCourses, clearStatus and
 * setRefreshing(false). Later pages go through loadCourses into appendCourses. CourseListModel
 * holds the category given at construction and the last first-page response. A failed first load
 * shows a status whose retry listener runs destroy again.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.category.CourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class CourseListPresenter implements CourseBasicContract.CoursePresenter {

    private CourseListModel model;
    private CourseBasicContract.CourseView view;


    /**
     * category is marked non-null, and every request reads its categoryId from the model.
     */
    public CourseListPresenter(CourseBasicContract.CourseView view, @NonNull CourseCategory category) {
        this.view = view;
        model = new CourseListModel();
        model.category = category;
    }

    @Override
    public void destroy() {
        // Shows the loading status, then runs a full refresh; the retry listener uses this same
        // path.
        view.showLoading();
        refresh();
    }

    @Override
    public void refresh() {
        // Drops the previous response before fetching, so a failed request leaves the model empty.
        model.clear();
        fetchCourses();
    }

    private void fetchCourses() {
        // Without a category, the view is only told to stop refreshing and clear its status.
        if (model.category == null) {
            view.setRefreshing(false);
            view.clearStatus();
            return;
        }
        //获取分类课程数据
        Observable<TypeWrapper<ListCourseBean>> observable = requestCourses(model.category.categoryId);
        if (observable != null) {
            // The true flag to observeOn delays errors until values already queued have been
            // delivered.
            observable.observeOn(AndroidSchedulers.mainThread(), true).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListCourseBean> tListCourseBeanTypeWrapper) throws Exception {
                            ListCourseBean listCourse = tListCourseBeanTypeWrapper.getTypedValue();
                            // Only a non-empty page is stored and shown, while clearStatus and
                            // setRefreshing(false) run after every response.
                            if (listCourse != null && listCourse.data != null && listCourse.data.dataList != null && listCourse.data.dataList.size() > 0) {
                                model.listCourse = listCourse;
                                view.showCourses(listCourse.data);
                            }
                            view.clearStatus();
                            view.setRefreshing(false);

                            // A totalCount of 0 shows status 18 with a message that the category
                            // has no courses. It is shown after clearStatus, so it is not cleared
                            // at once.
                            if (listCourse != null && listCourse.data != null && listCourse.data.totalCount == 0) {
                                view.showStatus(18, -1, "该分类暂无课程", null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                            // When the error wrapper reports isCacheSuccess, the view is left as
                            // it is.
                            if ((e instanceof CachedExceptionWrapper) && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                return;
                            }
                            // Clears the stored data, stops the spinner and shows status 10, whose
                            // click hides the status and calls destroy to show loading and fetch
                            // again.
                            model.listCourse = null;
                            view.showCourses(null);
                            view.clearStatus();
                            view.setRefreshing(false);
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

    @Override
    public void loadCourses(int offset, int pageSize) {
        if (model.category == null) {
            return;
        }
        // offset and pageSize come straight from the view; CategoryCourseFragment passes its
        // loaded count and 10.
        Observable<TypeWrapper<ListCourseBean>> observable = requestCoursePage(offset, pageSize, model.category.categoryId);
        if (observable != null) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListCourseBean> listCourseBeanTypeWrapper) throws Exception {
                            // A cached copy of a later page is not appended, so its courses do
                            // not show twice once the server's copy arrives.
                            if (offset > 0 && listCourseBeanTypeWrapper.isCache()) {
                                view.appendCourses(null);
                                return;
                            }
                            ListCourseBean listCourse = listCourseBeanTypeWrapper.getTypedValue();
                            view.appendCourses(listCourse.data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                            if ((e instanceof CachedExceptionWrapper) && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                return;
                            }
                            // A null page tells the view the request failed.
                            view.appendCourses(null);
                        }
                    });
        }
    }


    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCourses(long categoryId) {
        // Returns null when no ApiClient instance exists; the callers then subscribe to nothing
        // and send nothing to the view.
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {

            return client.getServerApi().listCourses(0, 10, categoryId);
        }
        return null;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCoursePage(int offset, int length, long categoryId) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            return client.getServerApi().listCourses(offset, length, categoryId);
        }
        return null;
    }

}
