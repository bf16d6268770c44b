/*
 * Loads a course's detail for the album screen, passes it to a CourseView, and sends subscribe and
 * unsubscribe requests for that course. The constructor creates a CourseDataModel for the course
 * id and attaches itself to the view. refresh and loadCourseDetailSilently both fetch on the IO
 * scheduler and deliver on the main thread, storing the result in the model before showing it.
 * Only refresh reports error, removed and cached states, and its retry buttons call destroy, which
 * shows loading and refreshes again. Subscription calls read the course id from the stored course,
 * so they depend on an earlier successful detail load.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.view.View;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.utils.AppHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import retrofit2.Response;

public class CourseAlbumPresenter implements CourseAlbumContract.CoursePresenter {

    private CourseAlbumContract.CourseView view;
    private CourseAlbumContract.CourseModel model;

    public CourseAlbumPresenter(CourseAlbumContract.CourseView view, long courseId) {
        this.view = view;
        model = new CourseDataModel(courseId);
        // Attaching in the constructor lets the view call back into this presenter as soon as it
        // exists.
        this.view.attach(this);
    }

    /**
     * Shows the loading view and then runs refresh; the retry listeners in refresh call this, so
     * every retry restarts from a loading state.
     */
    @Override
    public void destroy() {
        view.showLoading();//显示loading
        refresh();
    }

    /**
     * Shows the VIP prompt only when the course requires VIP and the user has none. vipStatus 1
     * with a non-VIP user gives showVip(true); vipStatus 0, or a VIP user, gives false.
     */
    private void updateVipStatus(int vipStatus) {
        if (!AppHelper.isVip() && vipStatus == 1) {//课程需要vip，但当前无vip
            view.showVip(true);//显示可开通vip
        } else {
            view.showVip(false);
        }
    }

    //课程详情界面
    @Override
    public void refresh() {
        Observable<ResponseWrapper<CourseDetailBean>> observable = model.requestCourseDetail();
        // The observable is null only when no ApiClient instance exists; then nothing is requested
        // and the view keeps its current state.
        if (observable != null) {
            // Passing true to observeOn delays an error until items already emitted are delivered,
            // so a received response is handled before any error.
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new io.reactivex.functions.Consumer<ResponseWrapper<CourseDetailBean>>() {
                        @Override
                        public void accept(ResponseWrapper<CourseDetailBean> wrapper) throws Exception {
                            Response<CourseDetailBean> response = wrapper.getResponse();
                            System.out.println("CCCCCCCCCC      response== " + response);
                            CourseDetailBean responseBody = response.body();
                            // A missing body is treated like a network failure: status 10 with a
                            // retry that reloads.
                            if (responseBody == null) {
                                System.out.println("CCCCCCCCCC      responseBody==null");
                                view.showStatus(10, -1, "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        destroy();
                                    }
                                });
                                return;
                            }

                            // ret -2001 shows status 11 with the removed-resource text and passes
                            // no retry listener.
                            if (responseBody.ret == -2001) {//资源已下架或已删除
                                view.showStatus(11, -1, MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
                                return;
                            }

                            // The course is stored in the model before it is shown, so later
                            // subscribe calls can read its courseId. clearStatus then removes the
                            // loading or error layer.
                            updateVipStatus(responseBody.data.isVip);
                            model.setCourse(responseBody.data);
                            view.showCourse(responseBody.data);
                            view.clearStatus();
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();

                            System.out.println("CCCCCCCCCC      " + e.getMessage());
                            // A CachedExceptionWrapper whose isCacheSuccess is true means cached
                            // content was served, so the view shows that cached data instead of an
                            // error.
                            if (e instanceof CachedExceptionWrapper)
                            {
                                boolean isCache = ((CachedExceptionWrapper) e).isCacheSuccess();
                                if (isCache)//拦截成功
                                {
                                    view.showCachedData();
                                    return;
                                }
                            }
                            // Any other failure shows status 10 with a retry that calls destroy.
                            view.showStatus(10, -1, "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    destroy();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void loadCourseDetailSilently() {
        // Sends the same request and handles success the same way as refresh. Null bodies, ret
        // -2001 and failures are ignored and no status is shown or cleared, so the screen keeps
        // what it already displays.
        Observable<ResponseWrapper<CourseDetailBean>> observable = model.requestCourseDetail();
        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new io.reactivex.functions.Consumer<ResponseWrapper<CourseDetailBean>>() {
                        @Override
                        public void accept(ResponseWrapper<CourseDetailBean> wrapper) throws Exception {
                            Response<CourseDetailBean> response = wrapper.getResponse();
                            CourseDetailBean responseBody = response.body();
                            if (responseBody == null) {
                                return;
                            }

                            if (responseBody.ret == -2001) {//资源已下架或已删除
                                return;
                            }

                            updateVipStatus(responseBody.data.isVip);
                            model.setCourse(responseBody.data);
                            view.showCourse(responseBody.data);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                        }
                    });
        }
    }

    //列表课程订阅
    @Override
    public void subscribeCourse() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            // getCourse() must be non-null here; it is set only after a successful detail load.
            apiClient.getServerApi().addSub(model.getCourse().courseId, 1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean bean) throws Exception {
                            // On success only a toast is shown; this consumer does not change the
                            // view's subscribed state.
                            ToastUtils.showToast(MainApplication.getInstance(), "已订阅", Toast.LENGTH_SHORT);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            view.showSubscribed();
                        }
                    });
        }
    }

    //列表课程取消订阅
    @Override
    public void unsubscribeCourse() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            // Has the same stored-course requirement as subscribeCourse.
            apiClient.getServerApi().cancelSub(model.getCourse().courseId, 1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean bean) throws Exception {
                            // On success only a toast is shown; this consumer does not change the
                            // view's unsubscribed state.
                            ToastUtils.showToast(MainApplication.getInstance(), "已取消订阅", Toast.LENGTH_SHORT);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            view.showUnsubscribed();
                        }
                    });
        }
    }
}
