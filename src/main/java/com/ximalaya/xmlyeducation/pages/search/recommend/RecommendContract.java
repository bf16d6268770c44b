/*
 * Pairs the search-recommend view, which shows history and hot-word lists and supplies the search
 * id used to fetch hot words, with a presenter that needs only lifecycle calls.
 */
package com.ximalaya.xmlyeducation.pages.search.recommend;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

import java.util.List;

public interface RecommendContract {
    interface RecommendView extends StatusView<RecommendPresenter> {
        void showHistory(List<String> list);

        void showHotWords(List<String> list);

        int getSearchId();
    }


    interface RecommendPresenter extends PresenterLifecycle {

    }
}
