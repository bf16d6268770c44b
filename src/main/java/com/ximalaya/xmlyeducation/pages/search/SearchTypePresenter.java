/*
 * Loads one category of search results page by page. The type given to the constructor picks the
 * category, and the types set, filled once there, is the feed-type filter passed to parseFeedList.
 * showPage sends page 0 to the refresh handlers, which clear the status and either show the first
 * list or show a status. Later pages go to the load-more handlers, which either hand the bean to
 * showMoreList or call showMoreList(null). showError and destroy both restart at page 0 with a
 * page size of 10.
 */
package com.ximalaya.xmlyeducation.pages.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.bean.common.FeedListItem;
import com.ximalaya.xmlyeducation.bean.search.BaseSearchListbean;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTypePresenter<T extends BaseSearchListbean>
        extends KeywordSearchPresenter<SearchContract.SearchListPresenter>
        implements SearchContract.SearchListView {

    /**
     * The raw category code from the constructor; getSearchType maps it to the value reported
     * outward.
     */
    private int searchType;
    /**
     * Holds exactly one feed type after construction, and every parse for this presenter reuses
     * it.
     */
    private Set<Integer> types = new HashSet<>(2);

    /**
     * One Callbacks instance serves every request; its consumers read the outer view, types and
     * destroy().
     */
    private SearchTypePresenter<T>.Callbacks callbacks = new Callbacks();

    public SearchTypePresenter(@NonNull SearchContract.SearchListPresenter view,
                               int type, @Nullable String keyword) {
        super(view, keyword);
        this.searchType = type;
        // feed item type kept when parsing results for this search type
        types.add(type == 3 ? 1 : 2);
    }

    /**
     * Used as the empty answer for a null request and for any failed or empty load-more; it does
     * nothing when no view is attached.
     */
    private void showEmpty() {
        SearchContract.SearchListPresenter view = getView();
        if (view != null) {
            view.showMoreList(null);
        }
    }

    @Override
    public void showPage(final int pageNum, int pageSize) {
        Single<JsonObject> observable = searchPage(pageNum, pageSize);
        // A null request gives the empty answer even for page 0, so no status screen is shown in
        // that case.
        if (observable == null) {
            showEmpty();
            return;
        }
        Consumer<JsonObject> callback;
        Consumer<Throwable> error;
        // Example: showPage(0, 10) uses the refresh handlers, and showPage(1, 10) uses the
        // load-more handlers.
        if (pageNum == 0) {
            callback = callbacks.refreshSuccess;
            error = callbacks.refreshError;
        } else {
            callback = callbacks.loadMoreSuccess;
            error = callbacks.loadMoreError;
        }
        // subscribeOn moves the request to the io scheduler wherever it sits in the chain, and
        // observeOn delivers the result on the main thread.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(callback, error);
    }

    @Override
    public void showError(String keyword) {
        setKeyword(keyword);
        destroy();
    }

    @Override
    public int getSearchType() {
        int type = 0;
        // Example: searchType 2 gives 2, searchType 3 gives 1, and any other code gives 0.
        switch (searchType) {
            case 2:
                type = 2;
                break;
            case 3:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public void destroy() {
        showPage(0, 10);
    }

    /**
     * Handlers for the first page (refresh) and the following pages (load more).
     */
    private class Callbacks {
        @NonNull
        Consumer<JsonObject> refreshSuccess = new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
                handleRefresh(jsonObject);
            }

            // Only the first parsed item is looked at. If it is not of type 1 or 2, or has no bean
            // or data list, nothing is shown after clearStatus.
            public void handleRefresh(JsonObject jsonObject) throws Exception {
                SearchContract.SearchListPresenter view = getView();
                if (view == null) {
                    return;
                }
                view.clearStatus();
                final List<FeedListItem> list = AppHelper.parseFeedList(jsonObject.toString(), types);
                if (list == null || list.size() <= 0) {
                    view.showStatus(1001, -1, "", null);
                    return;
                }
                FeedListItem listItem = list.get(0);
                if (listItem.type == 1
                        || listItem.type == 2) {
                    BaseSearchListbean bean = (BaseSearchListbean) listItem.item;
                    // A non-empty data list shows the whole bean; an empty one shows status 1001.
                    if (bean != null && bean.getDataList() != null) {
                        if (bean.getDataList().size() > 0) {
                            view.showSearchList(bean);
                        } else {
                            view.showStatus(1001, -1, "", null);
                        }
                    }
                }
            }
        };

        @NonNull
        Consumer<Throwable> refreshError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleRefreshError(throwable);
            }

            public void handleRefreshError(Throwable throwable) throws Exception {
                SearchContract.SearchListPresenter view = getView();
                if (view == null) {
                    return;
                }
                view.showStatus(10, -1, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying calls destroy(), which reloads page 0 with size 10 under the
                        // current keyword.
                        destroy();
                    }
                });
            }
        };

        Consumer<JsonObject> loadMoreSuccess = new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
                handleLoadMore(jsonObject);
            }

            // Every failed check ends in showEmpty, so the view gets either the bean or
            // showMoreList(null), unless no view is attached.
            public void handleLoadMore(JsonObject jsonObject) throws Exception {
                final List<FeedListItem> list = AppHelper.parseFeedList(jsonObject.toString(), types);
                if (list == null || list.isEmpty()) {
                    showEmpty();
                    return;
                }
                FeedListItem listItem = list.get(0);
                if (listItem == null) {
                    showEmpty();
                    return;
                }
                if (!(listItem.type == 1
                        || listItem.type == 2)) {
                    showEmpty();
                    return;
                }
                if (listItem.item == null) {
                    showEmpty();
                    return;
                }
                BaseSearchListbean bean;
                // A wrong item class is logged and treated as an empty page instead of throwing
                // out of the consumer.
                try {
                    bean = (BaseSearchListbean) listItem.item;
                } catch (ClassCastException e) {
                    LogUtils.d(getClass().getSimpleName(), Log.getStackTraceString(e));
                    showEmpty();
                    return;
                }
                SearchContract.SearchListPresenter view = getView();
                if (view != null) {
                    view.showMoreList(bean);
                }
            }
        };

        Consumer<Throwable> loadMoreError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadMoreError(throwable);
            }

            public void handleLoadMoreError(Throwable throwable) throws Exception {
                // Load-more failures show no status and no retry; the view only receives
                // showMoreList(null).
                showEmpty();
            }
        };
    }
}
