/*
 * Wraps three server calls for an exercise paper: loading the paper, submitting answers and
 * fetching the result detail of a finished exam. Each call runs on the RxJava io scheduler and
 * delivers on the Android main thread. Each passes the response bean to the callback as it is, and
 * turns any thrown error into onError with code -1 and the localized message. When no client
 * instance exists, a call makes no request and never answers its callback.
 */
package com.ximalaya.xmlyeducation.pages.exercise.list;

import com.ximalaya.xmlyeducation.bean.exercise.ExerciseListBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ExerciseListModel extends ApiRequester implements ExerciseListContract.ExerciseListModel {
    /**
     * The presenter is not kept; the model reports back only through the callback passed to each
     * call.
     */
    @Override
    public void setPresenter(ExerciseListContract.ExerciseListPresenter presenter) {
    }

    @Override
    public void fetchDetail(long examId, final ResultCallback<ExerciseListBean> callback) {
        ApiClient client = ApiClient.Companion.getInstance();
        if(client != null) {
            client.getServerApi().getExamPaper(examId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean data) throws Exception {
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

    @Override
    public void submitAnswers(long examId, String answers, final ResultCallback<ExerciseListBean> callback) {
        ApiClient client = ApiClient.Companion.getInstance();
        if(client != null) {
            Map<String, String> params = new HashMap<>();
            params.put("answers", answers);
            params.put("examId", String.valueOf(examId));
            client.getServerApi().getExercises(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean data) throws Exception {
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

    @Override
    public void markExerciseDone(long examId, final ResultCallback<ExerciseListBean> callback) {
        ApiClient client = ApiClient.Companion.getInstance();
        if(client != null) {
            client.getServerApi().getExamResultDetail(examId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean data) throws Exception {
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
