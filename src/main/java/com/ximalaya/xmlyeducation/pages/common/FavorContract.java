/*
 * Pairs a presenter that loads, pages and cancels favorites with a view that receives full lists,
 * appended pages, single removals and status screens. The same integer type codes pass through
 * cancelFavor and removeFavor, and the activity uses 3 for lessons and 2 for books.
 */
package com.ximalaya.xmlyeducation.pages.common;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;

public interface FavorContract {
    interface FavorPresenter extends PresenterLifecycle {
        void loadFavors();

        void cancelFavor(IContentBean bean, int type);

        /**
         * The activity passes the number of items already loaded as pageOffset, not a page index,
         * together with a page size of 10.
         */
        void loadPage(int pageOffset, int pageSize);
    }

    interface FavorView extends LoadingView<FavorPresenter> {
        void showList(ListLessonFeedDataBean listLesson);

        void setLoading(boolean loading);

        void appendList(ListLessonFeedDataBean listLesson);

        /**
         * The id is matched against lesson ids or book ids depending on the type code that went
         * into cancelFavor.
         */
        void removeFavor(long id, int type);

        void showNoFavor();

        void showNetworkError();

        void showDeleteFailed();
    }
}
