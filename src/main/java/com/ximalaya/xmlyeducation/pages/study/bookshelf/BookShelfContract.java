/*
 * Defines the bookshelf view and presenter pair. The presenter's load fetches the first page and
 * reports through showFirstPage, setRefreshing and the inherited status calls. loadPage fetches
 * the page at a given offset and reports through showNextPage, and openAllBooks is the view's exit
 * from an empty shelf.
 */
package com.ximalaya.xmlyeducation.pages.study.bookshelf;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;

public interface BookShelfContract {

    public interface View extends StatusView<Presenter> {
        /**
         * 显示首页
         */
        void showFirstPage(ListLessonFeedDataBean data);

        /**
         * 设置刷新状态
         */
        void setRefreshing(boolean refreshing);

        /**
         * 显示下一页
         */
        void showNextPage(ListLessonFeedDataBean data);

        /**
         * 书架为空 打开所有书籍
         */
        void openAllBooks();
    }

    public interface Presenter extends PresenterLifecycle {
        /**
         * 请求书架
         */
        void load();

        /**
         * 加载分页
         */
        void loadPage(int offset, int pageSize);
    }
}
