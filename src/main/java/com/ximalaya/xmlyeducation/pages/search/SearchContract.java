/*
 * Groups the search screen's paired interfaces: SearchListPresenter with SearchListView for paged
 * list tabs, and SearchResultView with KeywordView for the combined tab. The first of each pair
 * extends StatusView typed by its partner and SearchQueryListener, so SearchActivity can push
 * keywords to it; the partner extends PresenterLifecycle.
 */
package com.ximalaya.xmlyeducation.pages.search;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.common.FeedListItem;
import com.ximalaya.xmlyeducation.bean.search.BaseSearchListbean;

import java.util.List;

public interface SearchContract {

    interface SearchListPresenter extends StatusView<SearchListView>, SearchQueryListener {

        void showSearchList(BaseSearchListbean listBean);

        void showMoreList(BaseSearchListbean listBean);

    }

    interface SearchListView extends PresenterLifecycle {

        void showPage(int count, int totalCount);

        void showError(String msg);

    }

    interface SearchResultView extends StatusView<KeywordView>, SearchQueryListener {

        void showResults(List<FeedListItem> items);
    }

    interface KeywordView extends PresenterLifecycle {

        void showKeyword(String keyword);
    }

}
