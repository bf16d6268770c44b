/*
 * Loads a course's live lessons page by page for a LiveCourseContractView. Requests go to the
 * server API on an io thread, and results arrive on the main thread. There each response is
 * checked for a zero "ret" code, and its "data" object is parsed into a LiveListBean. A first page
 * replaces the view's content, or a status is shown when the load fails or the page is empty;
 * later pages are appended, and a failed later page reaches the view as null. The view's
 * getCourseId must return the right id before any load starts.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCoursePresenter implements LiveCourseContract.LiveCourseContractPresenter {


    private LiveCourseContract.LiveCourseContractView view;

    /**
     * The constructor calls view.attach, so the view holds this presenter as soon as it is built.
     */
    public LiveCoursePresenter(LiveCourseContract.LiveCourseContractView view) {

        this.view = view;
        view.attach(this);
    }


    /**
     * Despite its name, this starts the first load: it shows the loading view and fetches page
     * one. The fragment calls it once its views exist, and the retry listener on the error status
     * calls it again.
     */
    @Override
    public void destroy() {
        view.showLoading();
        loadFirstPage();
    }

    /**
     * offset is the number of lessons the view already holds.
     */
    @Override
    public void loadPage(int offset, int step) {

        loadMore(offset, step);
    }

    /**
     * Returns null when no ApiClient instance exists; both loaders then subscribe to nothing, and
     * the view keeps its state, including any loading view shown by destroy. listLiveLessons takes
     * offset and step before the course id.
     */
    @Nullable
    public Observable<JsonObject> requestCourses(long paternId, int offset, int step) {

        ApiClient contentApiClient = ApiClient.Companion.getInstance();
        if (null != contentApiClient) {
            return contentApiClient.getServerApi().listLiveLessons(offset, step, paternId);
        }
        return null;
    }


    /**
     * Always asks for the first 10 lessons, at offset 0.
     */
    public void loadFirstPage() {

        Observable<JsonObject> observable = requestCourses(view.getCourseId(), 0, 10);

        if (observable != null) {
            // subscribeOn runs the request on an io thread, and observeOn delivers both callbacks
            // on the main thread, where the view calls must run.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(@Nullable JsonObject jsonObject) throws Exception {
                            handleResponse(jsonObject);
                        }

                        // An exception thrown here is not lost: RxJava passes an exception from
                        // the success consumer to the error consumer below, so every failure ends
                        // in handleError.
                        public void handleResponse(@Nullable JsonObject jsonObject) throws Exception {
                            String responseText = jsonObject.toString();
                            if (TextUtils.isEmpty(responseText)) {
                                //通过工厂类型来生成异常
                                throw ServiceException.fromCode(-1);
                            }
                            try {
                                // The progress dialog is dismissed before parsing, so it closes
                                // whether parsing succeeds or throws.
                                view.dismissProgressDialog();
                                JSONObject object = new JSONObject(responseText);
                                // A missing "ret" reads as -1, so it fails like any nonzero code.
                                int statusCode = object.optInt("ret", -1);
                                if (statusCode != 0) {
                                    throw ServiceException.fromCode(statusCode);
                                }

                                LiveListBean liveListContentBean = JsonParsing.INSTANCE.getGsonInstance().fromJson(object.optJSONObject("data").toString(), LiveListBean.class);

                                // An empty result shows status 15 instead of the list, and
                                // clearStatus is not called, so that status stays.
                                if (liveListContentBean == null || liveListContentBean.getDataList().size() < 1) {

                                    view.showStatus(15, -1, null, null);
                                    return;
                                }

                                // The list is filled before clearStatus removes the loading
                                // status.
                                view.showFirstPage(liveListContentBean);
                                view.clearStatus();

                            } catch (JSONException e) {
                                throw ServiceException.fromCode(-1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        // Shows status 21 with a retry listener; a click calls destroy, which
                        // shows loading and repeats the first-page request.
                        public void handleError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            view.dismissProgressDialog();
                            view.showStatus(21, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    destroy();
                                }
                            });

                        }
                    });
        }
    }

    /**
     * Requests step lessons from offset; for example, after a first page of 10 the fragment asks
     * for offset 10 and step 10.
     */
    public void loadMore(int offset, int step) {

        Observable<JsonObject> observable = requestCourses(view.getCourseId(), offset, step);

        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Exception {
                            handleResponse(jsonObject);
                        }

                        // Unlike the first page, this has no empty-list check and leaves the
                        // progress dialog alone; an empty page is passed to the view, which treats
                        // it as the end of the list.
                        public void handleResponse(JsonObject jsonObject) throws Exception {
                            String responseText = jsonObject.toString();
                            if (TextUtils.isEmpty(responseText)) {
                                //通过工厂类型来生成异常
                                throw ServiceException.fromCode(-1);
                            }
                            try {

                                JSONObject object = new JSONObject(responseText);
                                int statusCode = object.optInt("ret", -1);
                                if (statusCode != 0) {
                                    throw ServiceException.fromCode(statusCode);
                                }
                                LiveListBean data = JsonParsing.INSTANCE.getGsonInstance().fromJson(object.optJSONObject("data").toString(), LiveListBean.class);
                                view.appendPage(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                throw ServiceException.fromCode(-1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        // Every failure, including a nonzero ret or bad JSON thrown above, reaches
                        // the view as appendPage(null).
                        public void handleError(Throwable throwable) throws Exception {
                            view.appendPage(null);

                        }
                    });
        }

    }
}
