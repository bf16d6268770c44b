/*
 * Declares the contract for an exercise list page between a view, a presenter and a model. The
 * presenter turns view requests into model calls, and each model method answers asynchronously
 * through a ResultCallback carrying an ExerciseListBean, which the presenter then renders on the
 * view.
 */
package com.ximalaya.xmlyeducation.pages.exercise.list;

import android.view.View;

import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseList;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseListBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

import java.util.HashMap;
import java.util.HashSet;

public interface ExerciseListContract {

    interface ExerciseListView extends StatusView<ExerciseListPresenter> {

        @Override
        void clearStatus();
        @Override
        void showLoading();
        /**
         * Takes an int id; the presenter passes a string resource id here to report a failed
         * submission.
         */
        void findView(int id);
        void showExerciseList(ExerciseList exerciseList);
        void showMessage(String message);
        @Override
        void showStatus(int status, int image, String errorMessage, View.OnClickListener clickListener);
        void showAnswerResult(ExerciseList exerciseList);
    }

    interface ExerciseListPresenter extends PresenterLifecycle {

        void loadExerciseList(long id);
        /**
         * The map goes from question id to the set of option keys picked for that question; the
         * presenter serializes it before it reaches the model.
         */
        void submitAnswers(long id, HashMap<Long, HashSet<String>> map);
        void markExerciseDone(long id);
    }

    interface ExerciseListModel extends ModelObserver<ExerciseListPresenter> {

        void fetchDetail(long areaId, ResultCallback<ExerciseListBean> callback);
        /**
         * Unlike the presenter method, answers arrive here already serialized as a JSON string.
         */
        void submitAnswers(long areaId, String answers, ResultCallback<ExerciseListBean> callback);
        void markExerciseDone(long id, ResultCallback<ExerciseListBean> callback);
    }
}
