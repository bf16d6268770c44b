/*
 * Drives the exercise list page by forwarding load, submit and mark-done requests to the model and
 * rendering each callback on the view. Every operation first shows loading. Every callback looks
 * up the view again and does nothing if it is gone, so responses that arrive after the view
 * detaches are dropped. A success body whose ret is not 0 goes into the same onError path as a
 * transport failure. There, codes -2006 and -2007 become a plain message, and other codes get a
 * retryable status screen or an error text.
 */
package com.ximalaya.xmlyeducation.pages.exercise.list;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseListBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ExerciseListPresenterImpl extends BasePresenter<ExerciseListContract.ExerciseListView, ExerciseListContract.ExerciseListModel> implements ExerciseListContract.ExerciseListPresenter {

    public ExerciseListPresenterImpl(ExerciseListContract.ExerciseListView view, ExerciseListContract.ExerciseListModel model) {
        super(view, model);
    }

    @Override
    public void loadExerciseList(final long id) {
        // A missing view aborts before the model is called, so no request is made.
        ExerciseListContract.ExerciseListView view = getView();
        if (null == view) {
            return;
        }
        view.showLoading();

        getModel().fetchDetail(id, new ResultCallback<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                if (data.ret == 0) {
                    innerView.clearStatus();
                    innerView.showExerciseList(data.data);
                } else {
                    // Reuses onError so server-reported failures get the same handling as
                    // transport errors.
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int code, String error) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                innerView.clearStatus();
                // These two codes display the server's message; any other code replaces the page
                // with a status view whose click listener retries.
                if (code == -2006 || code == -2007) {
                    innerView.showMessage(error);
                } else {
                    innerView.showStatus(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying re-enters loadExerciseList with the same captured id, which
                            // shows loading again and issues a fresh request.
                            loadExerciseList(id);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void submitAnswers(long id, HashMap<Long, HashSet<String>> answers) {
        ExerciseListContract.ExerciseListView view = getView();
        if (null == view) {
            return;
        }

        view.showLoading();
        Gson gson = JsonParsing.INSTANCE.getGsonInstance();
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        // Builds a body shaped like {"answerList":[{"questionId":..,"answer":".."}]}, with one
        // object per map entry in HashMap iteration order; an empty map sends an empty answerList.
        for (Map.Entry<Long, HashSet<String>> entry : answers.entrySet()) {
            JsonObject object = new JsonObject();
            object.addProperty("questionId", entry.getKey());
            HashSet<String> answer = entry.getValue();
            // Keys are joined with commas in HashSet iteration order, e.g. {"A","C"} becomes
            // "A,C," and then "A,C"; an empty set yields "".
            StringBuilder builder = new StringBuilder();
            for (String s : answer) {
                builder.append(s).append(",");
            }
            // Drop the trailing separator
            if (builder.length() > 0) {
                builder.delete(builder.length() - 1, builder.length());
            }
            object.addProperty("answer", builder.toString());
            array.add(object);
        }
        json.add("answerList", array);
        getModel().submitAnswers(id, gson.toJson(json), new ResultCallback<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                if (data.ret == 0) {
                    innerView.clearStatus();
                    innerView.showAnswerResult(data.data);
                } else {
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int code, String error) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                innerView.clearStatus();
                if (code == -2006 || code == -2007) {
                    innerView.showMessage(error);
                } else {
                    // Unlike loading, a failed submission offers no retry; it hands the string
                    // resource id to findView.
                    innerView.findView(R.string.text_exercise_error);
                }
            }
        });
    }

    @Override
    public void markExerciseDone(final long id) {
        ExerciseListContract.ExerciseListView view = getView();
        if (null == view) {
            return;
        }
        view.showLoading();
        getModel().markExerciseDone(id, new ResultCallback<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                if (data.ret == 0) {
                    innerView.clearStatus();
                    // The returned list has result forced to 1 before display, whatever value the
                    // server sent.
                    data.data.result = 1;
                    innerView.showExerciseList(data.data);
                } else {
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int code, String error) {
                ExerciseListContract.ExerciseListView innerView = getView();
                if (null == innerView) {
                    return;
                }
                innerView.clearStatus();
                if (code == -2006 || code == -2007) {
                    innerView.showMessage(error);
                } else {
                    // Same retry pattern as loading, but the listener repeats markExerciseDone for
                    // the captured id.
                    innerView.showStatus(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markExerciseDone(id);
                        }
                    });
                }
            }
        });
    }

    /**
     * There is nothing to release here; the callbacks check getView() themselves.
     */
    @Override
    public void destroy() {

    }
}
