/*
 * Fetches bookshelf pages from the server and drives the view's list, refresh and status display.
 * Each request comes from requestBooks, runs on the io scheduler, and reports back on the main
 * thread. load() fetches the first 10 items and then fills the list, shows an empty status leading
 * to all books, or shows a retry status. loadPage() appends later pages through showNextPage.
 * destroy() shows the loading status and starts load(), and the retry click calls it again.
 */
package com.ximalaya.xmlyeducation.pages.study.bookshelf;

import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.ListFeedParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class BookShelfPresenter implements BookShelfContract.Presenter {

    private BookShelfContract.View view;
    private BookShelfStub stub;

    public BookShelfPresenter(BookShelfContract.View view) {
        this.view = view;
        this.stub = new BookShelfStub();
    }

    @Override
    public void destroy() {
        view.showLoading();
        load();
    }

    @Override
    public void load() {
        // Always the first page of 10; later pages come through loadPage, with the activity's
        // bookCount as offset.
        Observable<TypeWrapper<JsonObject>> observable = requestBooks(0, 10);
        if (observable == null) {
            return;
        }
        observable
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                    @Override
                    public void accept(TypeWrapper<JsonObject> response) throws Exception {
                        JsonObject object = response.getTypedValue();
                        int ret = object.get("ret").getAsInt();
                        // Throwing here sends a nonzero ret to the error consumer below, which
                        // shows the retry status.
                        if (ret != 0) {
                            throw ServiceException.fromCode(ret);
                        }
                        ListLessonFeedDataBean data = ListFeedParser.parseLessonFeed(object);
                        // A list with at least one entry fills the shelf; anything else is handled
                        // as an empty shelf.
                        if (data != null && data.dataList.size() >= 1) {
                            view.showFirstPage(data);
                            view.clearStatus();
                            // setRefreshing(false) also makes the activity redraw the list when a
                            // refresh was in progress.
                            view.setRefreshing(false);
                        } else {
                            view.clearStatus();
                            view.setRefreshing(false);
                            // Clicking this status opens all books, since the shelf has nothing to
                            // show.
                            view.showStatus(16, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.openAllBooks();
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A CachedExceptionWrapper reporting isCacheSuccess leaves the screen as
                        // it is, without the error status.
                        if (throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                            return;
                        }
                        // showFirstPage(null) leaves the activity's list unchanged; the status
                        // with a retry click is shown over it.
                        view.showFirstPage(null);
                        view.setRefreshing(false);
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.hideStatus();
                                // Retry runs destroy() again, which shows loading and calls
                                // load().
                                destroy();
                            }
                        });
                    }
                });
    }

    @Override
    public void loadPage(final int offset, int pageSize) {
        Observable<TypeWrapper<JsonObject>> observable = requestBooks(offset, pageSize);
        if (observable == null) {
            return;
        }
        observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                    @Override
                    public void accept(TypeWrapper<JsonObject> response) throws Exception {
                        // A cached reply for a later page is not appended; showNextPage(null) ends
                        // paging with the no-more footer.
                        if (response.isCache() && offset > 0) {
                            view.showNextPage(null);
                            return;
                        }
                        JsonObject object = response.getTypedValue();
                        int ret = object.get("ret").getAsInt();
                        // A nonzero ret makes no view call, so the footer keeps its current state.
                        if (ret == 0) {
                            ListLessonFeedDataBean data = ListFeedParser.parseLessonFeed(object);
                            // Both branches pass data on; the activity shows an error footer for
                            // an empty page.
                            if (data != null && data.dataList.size() >= 1) {
                                view.showNextPage(data);
                            } else {
                                view.showNextPage(data);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                            return;
                        }
                        // Any other failure ends paging with the no-more footer.
                        view.showNextPage(null);
                    }
                });
    }

    /**
     * Returns null when no ApiClient exists; both callers then return with no view update, so the
     * loading status or footer stays as it was.
     */
    private Observable<TypeWrapper<JsonObject>> requestBooks(final int offset, int pageSize) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return null;
        }
        // 2L is the same value cancelFavor receives in BookShelfAdapter.
        return apiClient.getServerApi().listFavors(2L, offset, pageSize);
    }
}
