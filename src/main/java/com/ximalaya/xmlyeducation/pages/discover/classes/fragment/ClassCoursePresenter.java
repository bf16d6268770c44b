/*
 * Loads one class's courses from the server API for the class course screen. destroy shows the
 * loading status and then refreshes. refresh clears the cache and fetches the first 10 courses,
 * which go to showCourses, while loadCourses fetches later pages for appendCourses. Each request
 * runs on the IO scheduler and reports on the main thread. A failed first page shows a status with
 * a retry click that restarts through destroy, and a failed later page reaches the view as a null
 * append.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public class ClassCoursePresenter implements ClassCourseContract.Presenter {
    private ClassCourseContract.View view;
    private ClassCourseCache cache;
    private long classId;


    public ClassCoursePresenter(ClassCourseContract.View view, @NonNull long classId) {
        this.view = view;
        this.cache = new ClassCourseCache();
        this.classId = classId;

    }

    /**
     * Used both for the first load and for retry: it shows the loading status and then reloads
     * from the first page.
     */
    @Override
    public void destroy() {

        view.showLoading();
        refresh();
    }

    @Override
    public void refresh() {
        cache.clear();
        loadCoursesPage();
    }

    /**
     * Always asks for start 0 and limit 10. If no ApiClient instance exists, nothing is subscribed
     * and the view keeps whatever status it has.
     */
    private void loadCoursesPage() {
        Single<ListCourseBean> observable = fetchCourses(0, 10, classId);
        if (observable != null) {
            observable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@Nullable Object o) throws Exception {
                            onCoursesLoaded((ListCourseBean) o);
                        }

                        public void onCoursesLoaded(@Nullable ListCourseBean courses) throws Exception {
                            // Only a page with at least one course is cached and shown. A null or
                            // empty page leaves the view's current list as it is.
                            if (courses != null && courses.data != null && courses.data.dataList != null
                                    && courses.data.dataList.size() > 0) {
                                cache.data = courses;
                                view.showCourses(courses.data);
                            }

                            // Runs for every successful response, empty or not, so the loading
                            // status and the pull spinner always end here.
                            view.clearStatus();
                            view.setRefreshing(false);

                            // A response that reports zero courses in total replaces the empty
                            // list with status code 17.
                            if (courses!=null
                                    && courses.data!=null
                                    && courses.data.totalCount == 0) {
                                view.showStatus(17, -1, null, null);
                            }

                        }
                    },new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLoadFailed((Throwable) o);
                        }

                        // Drops the cache, ends loading and refreshing, and shows status 10 with a
                        // retry click. The retry hides the status and calls destroy, which reloads
                        // the first page.
                        public void onLoadFailed(Throwable error) throws Exception {
                            cache.data = null;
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


    /**
     * A later page uses the same threading as the first page. Both a null response and a failure
     * reach the view as appendCourses(null).
     */
    @Override
    public void loadCourses(int start, int limit) {
        Single<ListCourseBean> observable = fetchCourses(start, limit, classId);
        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@Nullable Object o) throws Exception {
                            onMoreCoursesLoaded((ListCourseBean) o);
                        }

                        public void onMoreCoursesLoaded(@Nullable ListCourseBean listCourseBean) throws Exception {
                            if (null == listCourseBean) {
                                view.appendCourses(null);
                            } else {
                                view.appendCourses(listCourseBean.data);
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onLoadFailed((Throwable) o);
                        }

                        public void onLoadFailed(Throwable error) throws Exception {
                            view.appendCourses(null);
                        }
                    });
        }
    }

    /**
     * Returns null when ApiClient has no instance, and callers then skip the request.
     */
    @Nullable
    private Single<ListCourseBean> fetchCourses(int start, int limit, long classId) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        return apiClient != null ? apiClient.getServerApi().listClassCourses(classId, start, limit) : null;
    }
}
