/*
 * Loads the purchased-course list for the AlwaysBuy course tab. destroy(), which the fragment
 * calls from onStart and from its error retry, saves the view, shows loading and calls
 * loadCourseRecords. That method requests the first 100 records through ApiClient on an IO thread
 * and handles the results on the main thread. A non-empty list stops refreshing, shows the records
 * and clears the status. An empty list or a nonzero ret gives status 12, and an error gives status
 * 10 plus a toast unless the error reports a successful cache.
 */
package com.ximalaya.xmlyeducation.pages.alwaysbuy;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CourseRecordsPresenterImpl extends BasePresenter<AlwaysBuyContract.CourseRecordsView, ModelObserver> implements AlwaysBuyContract.CoursePresenter {

    public static final String TAG = "CourseRecordsPresenterImpl";

    /**
     * The result callbacks use this field, so destroy must run before a result arrives; the
     * fragment's onStart does this.
     */
    private AlwaysBuyContract.CourseRecordsView view = null;

    public CourseRecordsPresenterImpl(AlwaysBuyContract.CourseRecordsView view, ModelObserver observer) {
        super(view, observer);
    }

    @Override
    public void destroy() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        loadCourseRecords();
    }

    @Override
    public void loadCourseRecords() {
        // Always fetches from index 0 with a page size of 100, so any records past the first 100
        // are never requested.
        Observable<TypeWrapper<CourseRecordsBean>> observable = fetchCourseRecords(0, 100);
        if (observable != null) {
            // With delayError set to true, an error is delivered only after any values already
            // emitted, so a value followed by an error reaches both consumers.
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<CourseRecordsBean>>() {
                        @Override
                        public void accept(TypeWrapper<CourseRecordsBean> courseRecordsBeanTypeWrapper) throws Exception {
                            // Skips the result when the presenter no longer has a view.
                            if (getView() == null) {
                                return;
                            }
                            final CourseRecordsBean recordsBean = courseRecordsBeanTypeWrapper.getTypedValue();
                            if (recordsBean != null && recordsBean.data != null && recordsBean.ret == 0) {
                                if (recordsBean.data == null ||
                                        recordsBean.data.dataList == null ||
                                        recordsBean.data.dataList.size() == 0) {
                                    // A response with ret 0 but no records is shown with the same
                                    // empty status, 12, as a bad response.
                                    view.showStatus(12, -1, null, null);
                                    return;
                                }
                                view.setRefreshing(false);
                                view.showCourseRecords(recordsBean.data);
                                // The refresh spinner is stopped before the list is filled, and
                                // the status is cleared last.
                                view.clearStatus();
                            } else {
                                view.showStatus(12, -1, null, null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // When a CachedExceptionWrapper reports isCacheSuccess, the error is
                            // ignored and the view is left unchanged.
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }
                            view.setRefreshing(false);
                            view.showStatus(10, -1, null, null);
                            ToastUtils.showToast(MainApplication.getInstance(), "网络异常，已为您展示缓存数据", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Nullable
    private Observable<TypeWrapper<CourseRecordsBean>> fetchCourseRecords(int startIndex, int pageSize) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().listPurchasedCourses(startIndex, pageSize);
        }
        return null;
    }

    @Override
    public void release() {

    }
}
