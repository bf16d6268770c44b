/*
 * Loads the user's course study history and deletes single course entries, reporting results to a
 * StudyHistoryContract.CourseView. Loading fetches up to 100 records on the io scheduler, merges
 * them with RecordsLoader on IoTaskRunner, and posts back to the main looper to update the view.
 * Deletion clears cached course lists, sends the delete request and, on success, also removes the
 * course's row from the local CourseDbRecord table. Each callback re-reads getView() and stops
 * when it returns null.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.Cache;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.manager.CacheManager;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.databases.CourseDbRecordDao;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.List;

public class CourseRecordsPresenter extends BasePresenter<StudyHistoryContract.CourseView, ModelObserver>
        implements StudyHistoryContract.CoursePresenter {

    public static final String TAG = "CourseRecordsPresenter";

    public CourseRecordsPresenter(StudyHistoryContract.CourseView view, ModelObserver modelObserver) {
        super(view, modelObserver);
    }

    @Override
    public void releaseCoursePresenter() {

    }

    @Override
    public void refreshCourseRecords() {
        // Page 0 with size 100; null means ApiClient has no instance, and nothing is requested or
        // shown.
        Observable<TypeWrapper<CourseRecordsBean>> observable = requestCourseRecords(0, 100);
        if (observable == null) {
            return;
        }
        // Delivered on the main thread with errors delayed, so values emitted before a failure
        // reach the consumer first; the request itself runs on io.
        observable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<CourseRecordsBean>>() {

                    @Override
                    public void accept(TypeWrapper<CourseRecordsBean> wrapper) throws Exception {
                        handleRecords(wrapper);
                    }

                    // Only a body with ret 0 and non-null data goes on to the merge; otherwise no
                    // view call is made. isCache is captured as a final local for the posted
                    // runnable.
                    private void handleRecords(TypeWrapper<CourseRecordsBean> wrapper) throws Exception {
                        StudyHistoryContract.CourseView view = getView();
                        if (view == null) {
                            return;
                        }
                        final CourseRecordsBean courseRecords = wrapper.getTypedValue();
                        if (courseRecords != null
                                && courseRecords.data != null
                                && courseRecords.ret == 0) {

                            final boolean isCache = wrapper.isCache();

                            // The merge runs on IoTaskRunner, off the main thread, and its result
                            // replaces courseRecords.data before the view sees it.
                            IoTaskRunner.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    final StudyHistoryContract.CourseView view = getView();
                                    if (view == null) {
                                        return;
                                    }
                                    RecordsLoader recordsLoader = new RecordsLoader();
                                    courseRecords.data = recordsLoader.mergeCourseRecords(courseRecords.data, 100);
                                    // Back on the main looper for view calls; the view is fetched
                                    // again since it may have detached meanwhile.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StudyHistoryContract.CourseView view = getView();
                                            if (view == null) {
                                                return;
                                            }
                                            // A network result with no entries shows status 12; a
                                            // cached result is shown as a list even when empty.
                                            // E.g. isCache false with a null dataList gives status
                                            // 12, while isCache true with an empty dataList still
                                            // calls showCourseRecords and clearStatus.
                                            if (!isCache && (courseRecords.data == null || courseRecords.data.dataList == null || courseRecords.data.dataList.size() == 0)) {
                                                view.showStatus(12, -1, null, null);
                                            } else {
                                                view.setRefreshing(false);
                                                view.showCourseRecords(courseRecords.data);
                                                view.clearStatus();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // The cache check comes before the view lookup: a CachedExceptionWrapper whose
                    // cache load succeeded returns silently, with no toast and no view change. Any
                    // other error, with a view attached, stops refreshing, shows status 10 and
                    // raises a toast.
                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();

                        if (throwable instanceof CachedExceptionWrapper) {
                            CachedExceptionWrapper cachedExceptionWrapper = (CachedExceptionWrapper) throwable;
                            if (cachedExceptionWrapper.isCacheSuccess()) {
                                return;
                            }
                        }


                        StudyHistoryContract.CourseView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.setRefreshing(false);
                        view.showStatus(10, -1, null, null);
                        ToastUtils.showToast(MainApplication.getInstance(), "网络异常，已为您展示缓存数据", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void deleteCourseRecord(final long courseId) {
        // With no ApiClient this throws IllegalArgumentException before any dialog is shown or
        // cache is touched.
        final ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            throw new IllegalArgumentException();
        }
        StudyHistoryContract.CourseView v = getView();
        if (null != v) v.showProgressDialog();

        // A one-element bracketed list, e.g. courseId 42 gives "[42]".
        String ids = "[" + courseId + "]";
        // Execute deletion for cache first.
        CacheManager cacheManager = CacheManager.Companion.getINSTANCE();
        // Looks up every cache stored under the course-list endpoint path. The subscribeOn placed
        // after andThen still moves subscription of the whole chain, this lookup included, onto
        // the io scheduler.
        cacheManager.getCaches("/api/playrecord/v1/listCourses")
                /* delete caches. */
                .flatMapCompletable(new Function<List<Cache<?>>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Cache<?>> caches) throws Exception {
                        // When nothing is cached, delete is not called and Completable.complete() is returned
                        // instead.
                        if (!caches.isEmpty())
                            return cacheManager.delete(caches);
                        else
                            return Completable.complete();
                    }
                })
                /* Then execute the request. */
                .andThen(apiClient.getServerApi().deleteRecords(ids, 1))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        handleDeleteResponse(jsonObject);
                    }

                    // ret 0 removes the entry from the view and then from the local database; any
                    // other value shows the delete error. The dialog closes in both cases. A
                    // response without "ret" makes get return null, and RxJava routes the
                    // resulting exception to the error consumer.
                    private void handleDeleteResponse(JsonObject jsonObject) throws Exception {
                        StudyHistoryContract.CourseView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (jsonObject.get("ret").getAsInt() == 0) {
                            view.removeCourseRecord(courseId);
                            deleteCourseRecordFromDb(courseId);
                        } else {
                            view.showDeleteError();
                        }
                        view.dismissProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleDeleteError(throwable);
                    }

                    // Errors from the cache lookup, cache deletion or request all end here: the
                    // delete error is shown and the dialog closed.
                    private void handleDeleteError(Throwable throwable) throws Exception {
                        StudyHistoryContract.CourseView view = getView();
                        if (view == null) {
                            return;
                        }

                        view.showDeleteError();
                        view.dismissProgressDialog();
                    }
                });
    }

    /**
     * Called from the main thread in handleDeleteResponse, so the database work is handed to
     * IoTaskRunner. It fetches the application service registered as "storage", gets the DAO for
     * CourseDbRecord and deletes the row keyed by courseId; the view has already dropped the entry
     * by then.
     */
    private void deleteCourseRecordFromDb(final long courseId) {
        IoTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StorageProvider storageProvider = (StorageProvider) MainApplication.
                        getInstance().getService("storage");
                CourseDbRecordDao dao = (CourseDbRecordDao) storageProvider.getDao(CourseDbRecord.class);
                dao.deleteByKey(courseId);
            }
        });
    }

    /**
     * With a view attached this shows loading and reloads the list; without one it does nothing.
     */
    @Override
    public void destroy() {
        StudyHistoryContract.CourseView view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        refreshCourseRecords();
    }

    /**
     * Returns null when ApiClient has no instance; refreshCourseRecords then does nothing.
     */
    @Nullable
    private Observable<TypeWrapper<CourseRecordsBean>> requestCourseRecords(int page, int size) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return null;
        }


        return apiClient.getServerApi().listCourseRecords(page, size);
    }

}
