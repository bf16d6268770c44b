/*
 * Loads the live course list from the server and pushes it to a LiveContractView. start requests
 * page 0 with size 10 and shows it as the first page, and loadPage appends further pages. Both
 * requests run on the io scheduler and deliver on the main thread. A non-zero ret or a JSON
 * failure becomes a ServiceException that the error consumer handles. If that exception is a
 * CachedExceptionWrapper whose cache succeeded, only showError is called. Otherwise a retry status
 * appears, and tapping it calls destroy, which shows loading and restarts from start.
 * finishLoading ends the refresh state and clears the status for both paths.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.live.LiveDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataPresenter implements LiveContract.LiveContractPresenter {

    private static final String TAG = "LiveDataPresenter";
    /**
     * When true, finishLoading hides the status and resets this to false before it clears the
     * status.
     */
    private boolean footerShown;
    private LiveContract.LiveContractView view;
    /**
     * start resets this and firstPageLoaded to true at every first-page load.
     */
    private boolean hasMore = true;
    private boolean firstPageLoaded = true;

    public LiveDataPresenter(LiveContract.LiveContractView view) {
        this.view = view;
    }

    /**
     * Reloads rather than tearing down: it shows loading and calls start. Every retry listener in
     * this class comes through here.
     */
    @Override
    public void destroy() {
        view.showLoading();
        start();
    }

    @Override
    public void start() {
        hasMore = true;
        firstPageLoaded = true;

        Observable<JsonObject> jsonObjectObservable = ApiClient.Companion.getInstance().getServerApi().listLiveCourses(0, 10, -1);
        // A null observable shows the retry status right away, without any request.
        if (jsonObjectObservable == null) {
            view.clearStatus();
            view.showStatus(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideStatus();
                    destroy();
                }
            });
            return;
        }
        if (jsonObjectObservable != null) {
            // subscribeOn affects the source wherever it appears in the chain, so the request
            // still runs on io even though observeOn comes first. Results are delivered on the
            // main thread.
            jsonObjectObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(@Nullable Object obj) throws Exception {
                    handleResult((JsonObject) obj);
                }

                public void handleResult(@Nullable JsonObject jsonObject) throws Exception {
                    String json = jsonObject.toString();
                    if (TextUtils.isEmpty(json)) {
                        throw ServiceException.fromCode(-1);
                    } else {
                        try {
                            JSONObject responseJson = new JSONObject(json);
                            int ret = responseJson.optInt("ret", -1);
                            // Only ret 0 shows the data. Any other code shows the retry status.
                            if (ret == 0) {
                                LiveDataBean dataBean = JsonParsing.INSTANCE.getGsonInstance().fromJson(responseJson.optJSONObject("data").toString(), LiveDataBean.class);
                                // The data is shown before finishLoading so the refresh indicator
                                // stops only once the rows are in place. The empty-list status has
                                // to come after finishLoading, because its clearStatus would
                                // otherwise remove it.
                                view.showFirstPage(dataBean == null ? null : dataBean);
                                finishLoading();
                                if (dataBean.getDataList() == null || dataBean.getDataList().size() == 0) {
                                    view.showStatus(22, -1, null, null);
                                }
                            } else {
                                // The error consumer below shows the retry status.
                                throw ServiceException.fromCode(ret);
                            }
                        } catch (JSONException e) {
                            throw ServiceException.fromCode(-1);
                        }

                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    handleError((Throwable) throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    // An error that wraps a successful cache read only calls showError and leaves
                    // the status view untouched. Every other error clears the status and offers a
                    // retry.
                    if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                        view.showError();
                    } else {
                        view.clearStatus();
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.hideStatus();
                                destroy();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void loadPage(int page, int size) {
        // Unlike start, this neither resets hasMore nor checks for an empty list. The page and
        // size are passed through unchanged.
        Observable<JsonObject> jsonObjectObservable = ApiClient.Companion.getInstance().getServerApi().listLiveCourses(page, size, -1);
        if (jsonObjectObservable == null) {
            view.clearStatus();
            view.showStatus(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideStatus();
                    destroy();
                }
            });
            return;
        }
        if (jsonObjectObservable != null) {
            jsonObjectObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(@Nullable Object obj) throws Exception {
                    handleResult((JsonObject) obj);
                }

                public void handleResult(@Nullable JsonObject jsonObject) throws Exception {
                    String json = jsonObject.toString();
                    if (TextUtils.isEmpty(json)) {
                        throw ServiceException.fromCode(-1);
                    } else {
                        try {
                            JSONObject responseJson = new JSONObject(json);
                            int ret = responseJson.optInt("ret", -1);
                            if (ret == 0) {
                                LiveDataBean dataBean = JsonParsing.INSTANCE.getGsonInstance().fromJson(responseJson.optJSONObject("data").toString(), LiveDataBean.class);
                                // The page is added after the rows already shown, and then
                                // finishLoading stops the refresh indicator.
                                view.appendPage(dataBean == null ? null : dataBean);
                                finishLoading();
                            }
                        } catch (JSONException e) {
                            throw ServiceException.fromCode(-1);
                        }

                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    handleError((Throwable) throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                        view.showError();
                    } else {
                        view.clearStatus();
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.hideStatus();
                                // Retrying after a failed page reloads from the first page through
                                // destroy, not the page that failed.
                                destroy();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shared by both success paths: it optionally hides a shown footer status, stops the refresh
     * indicator, and clears any status. Callers that need a status afterwards must set it after
     * this returns.
     */
    private void finishLoading() {
        if (footerShown) {
            view.hideStatus();
            footerShown = false;
        }
        view.setRefreshing(false);
        view.clearStatus();
    }
}
