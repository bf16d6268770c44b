/*
 * Defines the contract for the exercise detail screen. The presenter loads a detail by user exam
 * id. The model fetches the raw bean and answers through a ResultCallback. The view renders the
 * detail, an error message, or loading and status states, and both the view and the model receive
 * the presenter through setPresenter.
 */
package com.ximalaya.xmlyeducation.pages.exercise.detail;

import android.view.View.OnClickListener;

import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetail;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetailBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

public class DetailContract {
    public interface View extends StatusView<Presenter> {
        @Override
        void showStatus(int type, int errorDrawable, String errorText, OnClickListener retry);
        void showDetail(ExerciseDetail detail);
        void showError(String error);
        @Override
        void clearStatus();
        @Override
        void showLoading();
    }

    interface Presenter extends PresenterLifecycle {
        void loadDetail(long userExamId);
    }

    public interface Model extends ModelObserver<Presenter> {
        void fetchDetail(long userExamId, ResultCallback<ExerciseDetailBean> callback);
    }
}
