/*
 * Fetches an exam detail from the server API for a user exam id. The request runs on the RxJava io
 * scheduler and results arrive on the Android main thread. Successful responses go to the callback
 * as they are, and any thrown error becomes onError with code -1 and the throwable's localized
 * message.
 */
package com.ximalaya.xmlyeducation.pages.exercise.detail;

import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DetailModel extends ApiRequester
        implements DetailContract.Model {
    DetailContract.Presenter presenter;

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void fetchDetail(long userExamId, final ResultCallback<ExerciseDetailBean> callback) {
        ApiClient client = ApiClient.Companion.getInstance();
        // When no client instance exists, no request is made and the callback is never invoked, so
        // a presenter that showed loading gets no answer.
        if(client != null) {
            client.getServerApi().getExamDetail(userExamId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseDetailBean>() {
                        @Override
                        public void accept(ExerciseDetailBean data) throws Exception {
                            callback.onSuccess(data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.onError(-1, throwable.getLocalizedMessage());
                        }
                    });
        }
    }
}
