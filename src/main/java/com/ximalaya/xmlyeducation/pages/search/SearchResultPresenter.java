/*
 * Runs the combined keyword search and shows the result list or a status screen. destroy() starts
 * the work by requesting page 0 with a page size of 10000 from searchPage. It parses the JSON on
 * the main thread and passes the whole list to showResults. It does that only when some item of
 * feed type 1 or 2 reports a positive totalCount. A null request or an empty outcome shows status
 * 1001, and a failed request shows status 10 with a retry listener.
 */
package com.ximalaya.xmlyeducation.pages.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.common.FeedListItem;
import com.ximalaya.xmlyeducation.bean.search.BaseSearchListbean;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.List;

public class SearchResultPresenter
        extends KeywordSearchPresenter<SearchContract.SearchResultView>
        implements SearchContract.KeywordView {

    /**
     * The keyword may be null; both arguments go straight to KeywordSearchPresenter.
     */
    public SearchResultPresenter(@NonNull SearchContract.SearchResultView view, @Nullable String keyword) {
        super(view, keyword);
    }

    @Override
    public void showKeyword(@Nullable String keyword) {
        // The keyword is stored before destroy() runs, so the search it starts uses the new
        // keyword.
        setKeyword(keyword);
        destroy();
    }

    @Override
    public void destroy() {
        // One request with page 0 and size 10000; this presenter never asks for a later page.
        Single<JsonObject> observable = searchPage(0, 10000);
        if (observable == null) {
            getView().showStatus(1001, -1, "", null);
            return;
        }
        // The request runs on the io scheduler, and results come back on the main thread, so the
        // view calls below run on the UI thread.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        handleResults(jsonObject);
                    }

                    public void handleResults(JsonObject jsonObject) throws Exception {
                        getView().clearStatus();
                        // Passes no type set, so no feed-type filter is handed to the parser here.
                        final List<FeedListItem> list = AppHelper.parseFeedList(jsonObject.toString(), null);
                        if (list == null || list.size() <= 0) {
                            getView().showStatus(1001, -1, "", null);
                            return;
                        }
                        // only checks whether any book or course section has results
                        int totalCount = 0;
                        // Trace: for items [type 3, type 1 with totalCount 0, type 2 with
                        // totalCount 5, type 1], the loop skips the first, adds 0, then adds 5.
                        // The next turn breaks, and the whole list is shown.
                        for (FeedListItem listItem : list) {
                            if (totalCount > 0) {
                                break;
                            }
                            if (!(listItem.type == 1 || listItem.type == 2)) {
                                continue;
                            }
                            // Items of type 1 or 2 are cast to BaseSearchListbean; a null item
                            // adds nothing.
                            BaseSearchListbean bean = (BaseSearchListbean) listItem.item;
                            if (bean != null) {
                                totalCount += bean.totalCount;
                            }
                        }
                        if (totalCount > 0) {
                            getView().showResults(list);
                        } else {
                            getView().showStatus(1001, -1, "", null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        getView().showStatus(10, -1, "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retrying calls destroy() again, which repeats the same request
                                // with the keyword currently stored.
                                destroy();
                            }
                        });
                    }
                });
    }

    @Override
    public int getSearchType() {
        return 0;
    }
}
