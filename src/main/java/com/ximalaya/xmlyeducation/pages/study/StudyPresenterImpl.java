/*
 * Loads the first page of the lesson feed for the study screen and hands the result to the view.
 * destroy is the entry point: it builds the request, runs it on the IO scheduler and delivers the
 * result on the main thread. Each completion, success or error, calls onRequestFinished first.
 * Only a ret of 0 that parses into a non-null dataList reaches showLessonFeed.
 */
package com.ximalaya.xmlyeducation.pages.study;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.utils.ListFeedParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class StudyPresenterImpl implements StudyContract.StudyPresenter {
    private StudyContract.StudyView view;
    private StudyRepository dataSource;

    public StudyPresenterImpl(StudyContract.StudyView view) {
        this.view = view;
        this.dataSource = new StudyRepository();
    }

    @Override
    public void destroy() {
        this.requestLessonFeed();
    }

    /**
     * Requests page 0 with size 3, the most covers the view draws. If there is no ApiClient the
     * request is skipped and the view hears nothing, not even onRequestFinished.
     */
    private void requestLessonFeed() {
        Observable<TypeWrapper<JsonObject>> observable = this.requestFeedPage(0, 3);
        if (observable != null) {
            // observeOn with delayError true makes an error wait behind items already emitted
            // instead of cutting them off.
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer() {
                        public void accept(Object p) throws Exception {
                            this.handleFeedResponse((TypeWrapper) p);
                        }

                        public void handleFeedResponse(TypeWrapper<JsonObject> resp) throws Exception {
                            JsonObject resJson = resp.getTypedValue();
                            // onRequestFinished fires before ret is checked, so a non-zero ret
                            // still ends the view's wait but shows no feed.
                            int ret = resJson.get("ret").getAsInt();
                            StudyPresenterImpl.this.view.onRequestFinished();
                            if (ret == 0) {
                                ListLessonFeedDataBean bean = ListFeedParser.parseLessonFeed(resJson);
                                if (bean != null && bean.dataList != null) {
                                    StudyPresenterImpl.this.view.showLessonFeed(bean);
                                }
                            }
                        }
                    }, new Consumer() {
                        public void accept(Object p) throws Exception {
                            this.handleFeedError((Throwable) p);
                        }

                        public void handleFeedError(Throwable throwable) throws Exception {
                            StudyPresenterImpl.this.view.onRequestFinished();
                            // A cached-exception wrapper whose cache succeeded returns quietly,
                            // and any other error is only printed.
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }
                            throwable.printStackTrace();

                        }
                    });
        }
    }

    /**
     * Returns null when ApiClient has no instance, which requestLessonFeed checks before
     * subscribing.
     */
    private Observable<TypeWrapper<JsonObject>> requestFeedPage(int pageId, int pageSize) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            return client.getServerApi().listFavors(2L, pageId, pageSize);
        } else {
            return null;
        }
    }
}
