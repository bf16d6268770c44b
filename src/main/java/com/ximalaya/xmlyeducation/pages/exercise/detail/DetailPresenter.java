/*
 * Drives the detail screen: loadDetail shows loading, asks the model for the bean, and maps the
 * outcome onto the view. A response with ret 0 shows the detail. A non-zero ret goes through the
 * same onError path as a failed request. There, two specific codes get the stub error message and
 * every other code gets a status with a retry action.
 */
package com.ximalaya.xmlyeducation.pages.exercise.detail;

import android.view.View;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetailBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

public class DetailPresenter extends BasePresenter<DetailContract.View, DetailContract.Model>
        implements DetailContract.Presenter {
    public DetailPresenter(DetailContract.View view, DetailContract.Model model) {
        super(view, model);
    }

    @Override
    public void loadDetail(final long userExamId) {
        final DetailContract.View view = getView();
        if (view == null) {
            return;
        }

        view.showLoading();
        getModel().fetchDetail(userExamId, new ResultCallback<ExerciseDetailBean>() {
            @Override
            public void onSuccess(ExerciseDetailBean data) {
                // The view is fetched again because it may have gone away while the request was in
                // flight.
                DetailContract.View view = getView();
                if (view != null) {
                    if (data.ret == 0) {
                        view.showDetail(data.data);
                        view.clearStatus();
                    } else {
                        onError(data.ret, data.msg);
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                DetailContract.View view = getView();
                if (view != null) {
                    view.clearStatus();
                    if (code == -2006 || code == -2007) {
                        view.showError(error);
                    } else {
                        // Model failures arrive with code -1, so network errors end up here; the
                        // retry click reruns loadDetail with the same id, which shows loading
                        // again.
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDetail(userExamId);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {

    }
}
