/*
 * Creates a course order on the server, passes the returned payment data to the view, and then
 * polls the course detail once a second to learn whether a non-free course was bought. createOrder
 * runs the buyCourse request on the io scheduler and handles its JSON on the main thread, turning
 * each outcome into a view call. startCountdown schedules a repeating task that increments
 * elapsedSeconds and calls loadCourseDetail. handleDetail reads that counter and calls
 * stopCountdown, which needs the task and executor that startCountdown created.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.pay.payment;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursePayPresenter implements PayContract.PayPresenter {

    private PayContract.PayView view;

    public CoursePayPresenter(PayContract.PayView view) {
        this.view = view;
        this.view.attach(this);
    }

    @Override
    public void createOrder(HashMap<String, Object> params) {
        view.showLoading();
        // params must hold courseId as a Long and payType as an Integer; these casts unbox them,
        // so another boxed type throws ClassCastException and a missing key throws
        // NullPointerException before any request is sent.
        long courseId = (long) params.get("courseId");
        int cpid = ((Integer)params.get("payType")).intValue();
        //调用服务端生成订单
        int deviceType = 2;
        Observable<JsonObject> orderResponse = ApiClient.Companion.getInstance().getServerApi().buyCourse(courseId,cpid,deviceType);
        if (orderResponse != null) {
            // The request runs on the io scheduler while both consumers run on the Android main
            // thread, so they can call the view directly.
            orderResponse.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(@Nullable JsonObject s) throws Exception {
                            handlePayResponse(s);
                        }

                        // RxJava passes an exception thrown here to the error consumer below,
                        // including the ServiceException from an empty body or a JSON parse
                        // failure, so the user sees the same status as for a network failure.
                        private void handlePayResponse(@Nullable JsonObject s) throws Exception {
                            String tmp = s.toString();
                            if (TextUtils.isEmpty(tmp)) {
                                throw ServiceException.fromCode(-1);
                            }

                            try {
                                JSONObject jso = new JSONObject(tmp);

                                int ret = jso.optInt("ret",-1);
                                // -2001 shows the resource-down text as status 11 and returns
                                // early, before clearStatus.
                                if (ret==-2001) {
                                    //商品下架
                                    view.showStatus (11,
                                            -1,
                                            MainApplication.getInstance().getString(R.string.text_error_resource_down),
                                            null);
                                    return;
                                }

                                if (ret==0) {
                                    String dataStr = jso.getString("data");
                                    JSONObject data = new JSONObject(dataStr);
                                    // The check searches the whole response text, so payInfo
                                    // anywhere picks this branch. If data lacks the key, getString
                                    // throws JSONException, which becomes a ServiceException.
                                    // Otherwise the whole data object is passed on, so showPayInfo
                                    // receives either a String or a JSONObject.
                                    if (tmp.contains("payInfo")) {
                                        String payInfoStr = data.getString("payInfo");
                                        view.showPayInfo(payInfoStr);
                                    } else {
                                        view.showPayInfo(data);
                                    }
                                }


                            } catch (JSONException e) {
                                throw ServiceException.fromCode(-1);
                            }
                            // Reached for ret 0 and for any other code except -2001, including a
                            // missing ret, which optInt reads as -1.
                            view.clearStatus();
                        }
                    }, new Consumer<Object>(){
                        @Override
                        public void accept(Object throwable) throws Exception {
                            handlePayError((Throwable) throwable);
                        }

                        // Every failure ends the same way: the loading state is cleared and the
                        // resource-down status 11 is shown.
                        void handlePayError(final Throwable throwable) throws Exception {
                          throwable.printStackTrace();
                          view.clearStatus();

                            view.showStatus (11,
                                    -1,
                                    MainApplication.getInstance().getString(R.string.text_error_resource_down),
                                    null);
                        }
                    });
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Counts polling ticks. Each run of countdownTask adds one, so at a 1000 ms period it tracks
     * seconds. handleDetail reads it to decide when to give up on an unbought course.
     */
    private long elapsedSeconds = 0;

    public void loadCourseDetail(long courseId) {
        //获取课程详情
        Observable<ResponseWrapper<CourseDetailBean>> courseDetail = ApiClient.Companion.getInstance()
                .getServerApi().getCourseDetail(courseId);
        if (courseDetail!=null) {
            courseDetail
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(),true)
                    .subscribe(new Consumer<Object>(){
                        @Override
                        public void accept(Object throwable) throws Exception {
                            handleDetail((ResponseWrapper<CourseDetailBean>)throwable);
                        }

                        void handleDetail(ResponseWrapper<CourseDetailBean> responseWrapper
                        ) throws Exception {

                            CourseBean courseBean = ((CourseDetailBean) responseWrapper.getResponse().body()).data;
                            // Only a course with isFree 0 is acted on. Any other value returns
                            // without stopping, so polling continues.
                            if(courseBean.isFree == 0 ) {
                                if(courseBean.hasBrought == 0 ){
                                    // While the course is unbought, every response handled with
                                    // the counter below or above 10 returns. Only the one handled
                                    // while it equals 10 stops polling and reports unpaid.
                                    // Example: the responses for ticks 1 to 9 return here, and the
                                    // tick-10 response calls setPaid(false).
                                    if (elapsedSeconds!=10l) {
                                        return;
                                    }
                                    stopCountdown();
                                    view.setPaid(false);
                                } else {
                                    // Any hasBrought value other than 0 stops polling at once and
                                    // reports paid, whatever the tick count.
                                    stopCountdown();
                                    view.setPaid(true);
                                    //已购买
                                }
                            }

                        }
                    }, new Consumer<Object>(){
                        @Override
                        public void accept(Object throwable) throws Exception {
                            handleDetailError((Throwable) throwable);
                        }
                        // A failed poll is only printed. The countdown keeps running, so the next
                        // tick tries again.
                        void handleDetailError(final Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });


        }
    }

    TimerTask countdownTask = null;
    ScheduledExecutorService countdownExecutor = null;
    @Override
    public void startCountdown(final long courseId) {

        view.showLoading();
        //开始检测付款情况
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                 elapsedSeconds++;
                 loadCourseDetail(courseId);
            }
        };
        // A single scheduled thread runs the task with no initial delay, then every 1000 ms.
        countdownExecutor = Executors.newScheduledThreadPool(1);
        countdownExecutor.scheduleAtFixedRate(countdownTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Must follow startCountdown, because it dereferences both fields.
     */
    public void stopCountdown() {
        view.clearStatus();
        // cancel only matters to java.util.Timer scheduling. shutdownNow is what stops the
        // executor from running further ticks.
        countdownTask.cancel();
        countdownExecutor.shutdownNow();
    }
}
