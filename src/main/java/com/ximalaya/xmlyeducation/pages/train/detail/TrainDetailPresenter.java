/*
 * Fetches one train's detail from the server API and drives a DetailView with the outcome.
 * loadTrainDetail subscribes on the IO scheduler and hands results to the main thread. A returned
 * value is shown and the status cleared. An error brings up a status view with a retry listener,
 * unless it is a CachedExceptionWrapper reporting cache success. That listener calls destroy(),
 * which shows loading and calls loadTrainDetail again, so each retry starts a new request. The
 * view is read through getView() at each step rather than held.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.view.View;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.bean.train.TrainDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class TrainDetailPresenter extends BasePresenter<TrainDetailContract.DetailView, ModelObserver> implements TrainDetailContract.DetailPresenter {

    /**
     * Fixed at construction; every request, including retries, asks for this id.
     */
    private long trainId;

    public TrainDetailPresenter(TrainDetailContract.DetailView view, long trainId) {
        // No model object is supplied; the presenter calls ApiClient directly.
        super(view, null);
        this.trainId = trainId;
    }

    private void showRetryButton(){
        // Throws NullPointerException if the view is gone. The click re-enters the load through
        // destroy().
        Objects.requireNonNull(getView()).showStatus(10, -1, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
    }

    public void loadTrainDetail() {
        // Throws NullPointerException if no view is attached. The callbacks read the view again,
        // so a request still running when the page closes does not keep the page alive.
        Objects.requireNonNull(getView());
        // The true flag on observeOn delays an error until items already queued have been
        // delivered on the main thread.
        ApiClient.Companion.getInstance().getServerApi().getTrainDetail(trainId,1,3)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<TrainDetailBean>>() {
                    @Override
                    public void accept(TypeWrapper<TrainDetailBean> trainDetailBeanTypeWrapper) throws Exception {
                        handleResult(trainDetailBeanTypeWrapper);
                    }

                    public void handleResult(TypeWrapper<TrainDetailBean> trainDetailList) {
                        TrainDetailContract.DetailView view = getView();
                        if (view == null) {
                            return;
                        }
                        TrainDetailBean typedValue = trainDetailList.getTypedValue();
                        if (typedValue != null) {
                            view.showDetail(typedValue.data);
                        }
                        // Runs even when getTypedValue() returns null, so the status is cleared
                        // with no detail shown.
                        view.clearStatus();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                    public void handleError(Throwable error) {
                        // Printed before the view check, so the error is logged even after the
                        // page has gone.
                        error.printStackTrace();
                        if (getView() == null) {
                            return;
                        }
                        // A wrapper whose isCacheSuccess() is true leaves the screen as it is. Any
                        // other error, including a CachedExceptionWrapper without cache success,
                        // shows the retry status.
                        if(error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()){
                            //load success
                        } else {
                            showRetryButton();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Does nothing once the view is detached. Otherwise it shows loading and starts a new
        // request, which is what the retry listener relies on.
        TrainDetailContract.DetailView view = getView();
        if(view != null){
            view.showLoading();
            loadTrainDetail();
        }
    }
}
