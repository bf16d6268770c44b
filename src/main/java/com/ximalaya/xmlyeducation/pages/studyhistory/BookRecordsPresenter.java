/*
 * Loads the user's book study history and deletes single book entries, reporting results to a
 * StudyHistoryContract.BookView. Loading fetches up to 100 records, moves from the main thread to
 * IoTaskRunner to merge them with RecordsLoader, then posts back to the main looper to update the
 * view. Deletion first removes every cache stored under the book-list endpoint path and only then
 * sends the delete request. Each callback re-reads getView() and stops when it returns null,
 * because the view can detach while work is in flight.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.BookRecordsBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.Cache;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.manager.CacheManager;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.List;

public class BookRecordsPresenter extends BasePresenter<StudyHistoryContract.BookView, ModelObserver>
        implements StudyHistoryContract.BookPresenter {

    public static final String TAG = "BookRecordsPresenter";


    public BookRecordsPresenter(StudyHistoryContract.BookView view, ModelObserver modelObserver) {
        super(view, modelObserver);
    }

    @Override
    public void loadBookRecords() {
        // Page 0 with size 100; a null observable means ApiClient has no instance, and the method
        // returns without touching the view.
        Observable<TypeWrapper<BookRecordsBean>> observable = requestBookRecords(0, 100);
        if (observable == null) {
            return;
        }
        // The request is subscribed on the io scheduler and delivered on the main thread; the true
        // flag delays errors so items emitted before a failure still reach the consumer first.
        observable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<BookRecordsBean>>() {

                    @Override
                    public void accept(TypeWrapper<BookRecordsBean> wrapper) throws Exception {
                        handleRecords(wrapper);
                    }

                    // The wrapper says whether the value came from cache. Only a body with ret 0
                    // and non-null data is processed; any other body makes no view call, leaving
                    // the screen as it was.
                    private void handleRecords(TypeWrapper<BookRecordsBean> wrapper) throws Exception {
                        StudyHistoryContract.BookView view = getView();
                        if (view == null) {
                            return;
                        }
                        final BookRecordsBean bookRecords = wrapper.getTypedValue();
                        final boolean isCache = wrapper.isCache();
                        if (bookRecords != null && bookRecords.data != null
                                && bookRecords.ret == 0) {
                            IoTaskRunner.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    StudyHistoryContract.BookView view = getView();
                                    if (view == null) {
                                        return;
                                    }
                                    RecordsLoader recordsLoader = new RecordsLoader();
                                    // The merged result replaces the fetched data, using the same
                                    // limit of 100 as the request.
                                    bookRecords.data = recordsLoader.mergeBookRecords(bookRecords.data, 100);
                                    // View calls must run on the main looper; the view is fetched
                                    // again since it may have detached during the merge.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StudyHistoryContract.BookView view = getView();
                                            if (view == null) {
                                                return;
                                            }
                                            // Only a network result with no entries shows status
                                            // 12; a cached result goes to the list even when
                                            // empty. E.g. isCache false with 0 merged items shows
                                            // status 12, while isCache true with 0 merged items
                                            // calls showBookRecords and clearStatus.
                                            if (!isCache && (bookRecords.data == null || bookRecords.data.dataList == null || bookRecords.data.dataList.size() == 0)) {
                                                view.showStatus(12, -1, null, null);
                                            } else {
                                                view.setBookRefreshing(false);
                                                view.showBookRecords(bookRecords.data);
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

                    // The stack trace is printed before the view check, so it is logged even with
                    // no view. A CachedExceptionWrapper whose cache load succeeded only raises a
                    // short toast; every other error shows status 10.
                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        StudyHistoryContract.BookView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (throwable instanceof CachedExceptionWrapper) {
                            /*
                             * 如果有缓存的话网络异常就不进入友好页面，用toast提示即可
                             * */
                            CachedExceptionWrapper cachedExceptionWrapper = (CachedExceptionWrapper) throwable;
                            if (cachedExceptionWrapper.isCacheSuccess()) {
                                ToastUtils.showToast(MainApplication.getInstance(), "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        view.showStatus(10, -1, null, null);
                    }

                });
    }

    /**
     * Shows a progress dialog, clears cached book lists, then asks the server to delete this book
     * id; the entry leaves the view only when the response carries ret 0.
     */
    @Override
    public void deleteBookRecord(final long bookId) {
        StudyHistoryContract.BookView v = getView();
        if (null != v) v.showProgressDialog();

        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            Log.e(this.getClass().getSimpleName(), "CommonRetrofitManager is null!!");
            return;
        }

        CacheManager cacheManager = CacheManager.Companion.getINSTANCE();
        cacheManager.getCaches("/api/playrecord/v1/listBooks")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                /* delete the caches.  */
                .flatMapCompletable(new Function<List<Cache<?>>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Cache<?>> caches) throws Exception {
                        return cacheManager.delete(caches);
                    }
                })
                /* Then execute the request. */
                .andThen(apiClient.getServerApi().deleteRecords("[" + bookId + "]", 2))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        handleDeleteResponse(jsonObject);
                    }

                    // ret 0 removes the entry from the view, any other value shows the book error,
                    // and both close the dialog. A response without "ret" makes get return null,
                    // and the resulting exception is routed by RxJava to the error consumer.
                    private void handleDeleteResponse(JsonObject jsonObject) throws Exception {
                        StudyHistoryContract.BookView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (jsonObject.get("ret").getAsInt() == 0) {
                            view.removeBookRecord(bookId);
                            view.dismissProgressDialog();
                        } else {
                            view.showBookError();
                            view.dismissProgressDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleDeleteError(throwable);
                    }

                    private void handleDeleteError(Throwable throwable) throws Exception {
                        StudyHistoryContract.BookView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showBookError();
                        view.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void releaseBookPresenter() {

    }

    /**
     * With a view attached this shows loading and reloads the list; without one it does nothing.
     */
    @Override
    public void destroy() {
        StudyHistoryContract.BookView view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        loadBookRecords();
    }

    /**
     * Returns null when ApiClient has no instance, which loadBookRecords treats as nothing to do.
     */
    @Nullable
    private Observable<TypeWrapper<BookRecordsBean>> requestBookRecords(int page, int size) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return null;
        }
        return apiClient.getServerApi().listBookRecords(page, size);
    }

}
