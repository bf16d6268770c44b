/*
 * Drives the live-course load. The constructor creates the model and attaches itself to the view.
 * loadCourse shows loading, stores the paging parameters and calls fetchCourse, which requests on
 * the io scheduler and delivers results on the main thread. A response with ret 0 and parseable
 * data is stored in the model and shown, ret -2001 shows the resource-down status, and anything
 * else is thrown to the error consumer, which shows either cached content or a retry page.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCoursePresenterImpl implements LiveCourseContract.LiveCoursePresenter{

    private LiveCourseContract.LiveCourseModel model;
    private LiveCourseContract.LiveCourseView view;

    public LiveCoursePresenterImpl(LiveCourseContract.LiveCourseView view) {
        this.view = view;
        this.model = new LiveCourseModelImpl();
        this.view.attach(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadCourse(int pageIndex, int pageRows, long courseId) {
        this.view.showLoading();
        this.model.setRequestParams(pageIndex, pageRows, courseId);
        fetchCourse();
    }

    public void fetchCourse() {
        Observable<JsonObject> n = model.fetchCourse();
        // When the model returns null, no request is made, so nothing follows the loading view
        // shown by loadCourse.
        if (n != null) {
            // Subscribed on the io.reactivex.schedulers.Schedulers.io() scheduler and observed on the main thread, so
            // both consumers may touch views.
            n.observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
                @Override
                public void accept(@Nullable Object o) throws Exception {
                    handleResponse((JsonObject) o);
                }

                public void handleResponse(@Nullable JsonObject jsonObject) throws Exception {
                    String response;

                    response = jsonObject.toString();
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // A missing ret defaults to -1, which matches neither handled code and
                            // is thrown as a ServiceException.
                            int ret = responseJson.optInt("ret", -1);
                            // Example: a body of {"ret":-2001} sends status 11, which the activity
                            // maps to the resource-down page.
                            if (ret == -2001) {
                                view.showStatus(11, -1, MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
                                return;
                            }
                            if (ret == 0) {
                                LiveListBean liveListBean;
                                // If data is absent, optJSONObject returns null and the toString
                                // call throws a NullPointerException; it is not caught here and
                                // also reaches the error consumer.
                                liveListBean = JsonParsing.INSTANCE.getGsonInstance().fromJson(responseJson.optJSONObject("data").toString(), LiveListBean.class);
                                if (liveListBean == null) {
                                    // A null parse result shows status 10; its retry listener only
                                    // calls destroy, so tapping retry starts no new request.
                                    view.showStatus(10, -1, "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            destroy();
                                        }
                                    });
                                    return;
                                }
                                model.setCourse(liveListBean);
                                view.showCourse(liveListBean);
                                view.clearStatus();
                                return;
                            }
                            // Any other ret ends in the error consumer below, which shows the retry
                            // status.
                            throw ServiceException.fromCode(ret);
                        } catch (JSONException ex) {
                            // Malformed JSON, and an empty response string below, both become
                            // ServiceException code -1.
                            throw ServiceException.fromCode(-1);
                        }
                    }
                    throw ServiceException.fromCode(-1);
                }

            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    // Only a CachedExceptionWrapper reporting isCacheSuccess leads to the
                    // cached-content notice; every other error, including the ServiceExceptions
                    // thrown above, shows status 10.
                    if ((throwable instanceof CachedExceptionWrapper) && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                        view.showCachedContent();
                        return;
                    }
                    view.showStatus(10, -1, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry shows loading again and repeats the request with the
                            // parameters already stored in the model.
                            view.showLoading();
                            fetchCourse();
                        }
                    });
                }
            });
        }
    }
}
