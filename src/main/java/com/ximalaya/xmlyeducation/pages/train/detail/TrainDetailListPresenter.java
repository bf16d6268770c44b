/*
 * Loads a training's contents page by page from the server API and drives a ListView with the
 * results. destroy() is the load and reload entry: it shows loading and requests the first page,
 * and the first-page error retry calls it again. loadPage runs the request on the IO scheduler,
 * then parses the JSON into a lesson feed on the main thread. A first page goes to showList or
 * showEmpty, and later pages go to appendList.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import java.util.Objects;

public class TrainDetailListPresenter extends
    BasePresenter<TrainDetailContract.ListView, ModelObserver> implements TrainDetailContract.ListPresenter {
  private long trainId = -1;

  public TrainDetailListPresenter(TrainDetailContract.ListView view, long trainId) {
    // No model observer is passed to the base presenter.
    super(view, null);
    this.trainId = trainId;
  }

  @Override
  public void destroy() {
    TrainDetailContract.ListView listView = getView();
    if (listView != null) {
      listView.showLoading();
      loadFirstPage();
    }
  }

  public void loadFirstPage() {
    loadPage(0, 10);
  }

  private void onLoadMoreFailed() {
    Objects.requireNonNull(getView()).appendList(null);
  }

  @Override
  public void loadPage(int pageIndex, int pageSize) {
    // Throws at once if the view is already gone; both callbacks reuse this captured view.
    final TrainDetailContract.ListView listView = Objects.requireNonNull(getView());
    // Offset 0 marks the first page; every other value is handled as a follow-up page.
    final boolean firstPage = pageIndex == 0;
    ApiClient.Companion.getInstance()
        .getServerApi()
        .listTrainContents(trainId, pageIndex, pageSize)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
          @Override
          public void accept(JsonObject jsonObject) throws Exception {
            ListLessonFeedDataBean lessonBean = AppHelper
                .parseLessonFeed(jsonObject.toString());
            // A null or empty first page shows the empty state. Otherwise the list is shown first
            // and the loading status is cleared after it.
            if (firstPage) {
              if (lessonBean == null || (lessonBean.dataList == null
                  || lessonBean.dataList.isEmpty())) {
                listView.showEmpty();
              }
              else {
                listView.showList(lessonBean);
                listView.clearStatus();
              }
            }
            else {
              // Later pages are passed on even when parsing gave null.
              listView.appendList(lessonBean);
            }
          }
        }, new io.reactivex.functions.Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            LogUtils.logError(getClass().getSimpleName(),
                Log.getStackTraceString(throwable));
            // A failed first page shows status 10 with a retry that reruns destroy(); a failed
            // later page goes through onLoadMoreFailed, which calls appendList(null).
            if (firstPage) {
              listView.showStatus(10, -1, "",
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      destroy();
                    }
                  });
            }
            else {
              onLoadMoreFailed();
            }
          }
        });
  }
}
