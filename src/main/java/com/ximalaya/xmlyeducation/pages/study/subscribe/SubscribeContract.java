/*
 * Defines the contract between the subscription list screen and its presenter. The presenter loads
 * subscriptions or recommendations and pushes them to the view, either as full replacements or as
 * appended pages. The view holds the sort order and the has-more flag, which the presenter and the
 * title row read back.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.ListSubscribeDataBean;

public interface SubscribeContract {

    interface SubscribeView extends StatusView<SubscribePresenter> {

        void showSubscribeList(ListSubscribeDataBean list);

        void showRecommendList(ListRecommendDataBean list);

        void setEditMode(boolean edit);

        void appendRecommendList(ListRecommendDataBean list);

        void appendSubscribeList(ListSubscribeDataBean list);

        void setHasMore(boolean hasMore);

        boolean isOrderByTime();

        void setOrderByTime(boolean orderByTime);

        void openSubscribeHelp();

        /* 用于排序弹窗
            获取popup可用高度
        */
        int getPopupOffset();

        boolean isHasMore();
    }

    interface SubscribePresenter extends PresenterLifecycle {

        void loadSubscribes();

        /**
         * The fragment passes its loaded row count as offset and 5 as limit.
         */
        void loadPage(int offset, int limit, boolean hasMore);
    }
}
