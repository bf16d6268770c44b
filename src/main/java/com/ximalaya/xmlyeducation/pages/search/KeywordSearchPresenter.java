/*
 * Holds a changeable search keyword for a status view and turns it into one page of the server's
 * complex search, using the category the subclass returns from getSearchType. searchPage returns
 * null instead of a Single while no keyword is set, so callers must check before subscribing.
 */
package com.ximalaya.xmlyeducation.pages.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.Single;

public abstract class KeywordSearchPresenter<V extends StatusView> extends BasePresenter<V, com.ximalaya.xmlyeducation.ModelObserver> {
    @Nullable
    private String keyword;

    @Override
    @Nullable
    public V getView() {
        return super.getView();
    }

    public void setKeyword(@Nullable String keyword) {
        this.keyword = keyword;
    }

    public KeywordSearchPresenter(@NonNull V view, @Nullable String keyword) {
        super(view, null);
        this.keyword = keyword;
    }

    /**
     * Builds the request only when asked. For example, type 3, page 2 and size 20 call
     * complexSearch(3, keyword, 2, 20).
     */
    @Nullable
    public Single<JsonObject> searchPage(int page, int pageSize) {
        if (this.keyword == null)
        {
            return null;
        }
        String wd = this.keyword;
        if (wd == null) {
            LogUtils.d(getClass().getSimpleName(), "没有keyword 可供查询.");
            return null;
        }
        int type = getSearchType();
        ApiClient client = ApiClient.Companion.getInstance();
        // type 0 searches all categories without type or page size
        return client.getServerApi().complexSearch(type == 0 ? null : type, wd, page, type == 0 ? null : pageSize);
    }

    @Override
    public void destroy() {

    }

    /**
     * Queried on every searchPage call rather than cached.
     */
    public abstract int getSearchType();
}
