/*
 * Pairs the training header and its paged content list, each with its own presenter. DetailView
 * receives showDetail; ListView receives a first page, an empty state or appended pages.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.train.TrainDetailDataBean;

public interface TrainDetailContract {

  interface DetailPresenter extends PresenterLifecycle {

  }

  interface DetailView extends LoadingView<DetailPresenter> {

    void showDetail(
        TrainDetailDataBean trainDetailDataBean);
  }

  interface ListPresenter extends PresenterLifecycle {

    /**
     * Callers pass the number of items already loaded as pageIndex, and 0 marks the first page.
     */
    void loadPage(int pageIndex, int pageSize);
  }

  interface ListView extends LoadingView<ListPresenter> {

    void showList(ListLessonFeedDataBean dataBean);

    void showEmpty();

    void appendList(ListLessonFeedDataBean dataBean);
  }
}
