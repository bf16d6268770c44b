/*
 * Declares the view/presenter pair for the main live listing: the presenter is started or asked
 * for a page at an offset, and the view receives a first page, appended pages, a refresh state or
 * an error.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.live.LiveDataBean;

public interface LiveContract {

    interface LiveContractView extends StatusView<LiveContractPresenter> {

        void showFirstPage(LiveDataBean data);

        void setRefreshing(boolean refreshing);

        void appendPage(LiveDataBean data);

        void showError();
    }

    interface LiveContractPresenter extends PresenterLifecycle {

        void start();

        void loadPage(int nextOffset, int step);
    }
}
