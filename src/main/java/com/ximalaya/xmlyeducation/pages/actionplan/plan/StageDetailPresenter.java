/*
 * Loads one stage's detail and the user's place in it, and sends delete, like and unlike requests
 * for it. Each request runs as an RxJava call on an IO thread, and its result reaches the PlanView
 * on the main thread. loadDetail stores the detail and picks the practice that like and unlike
 * later read, so those two need a load that found a practice. Service codes -2501 and -2502 show
 * status 16 with no retry; other load failures show status 13 with a retry that loads again.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.plan;

import android.view.View;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class StageDetailPresenter implements PlanContract.PlanPresenter {
    private PlanContract.PlanView view;
    private long stageId;
    private StageDetailDataBean stageDetail;
    /**
     * Set only when a load finds a practice; this is the same object passed to the view, so the
     * view's in-place like changes appear here too.
     */
    private PracticeBean practice;

    public StageDetailPresenter(PlanContract.PlanView view, long stageId) {
        this.view = view;
        this.stageId = stageId;
    }

    /**
     * Releases nothing: it starts a detail load, and the activity's onCreate and the retry
     * listener both call it for that.
     */
    @Override
    public void destroy() {
        loadDetail();
    }

    @Override
    public void loadDetail() {
        view.showLoading();
        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null) return;
        api.getServerApi()
                .getStageDetail(stageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StageDetailBean>() {
                    @Override
                    public void accept(StageDetailBean stageDetailBean) throws Exception {
                        onDetailLoaded(stageDetailBean);
                    }

                    private void onDetailLoaded(StageDetailBean stageDetailBean) throws Exception {
                        // Throwing here moves the error to the failure consumer, which shows
                        // status 13 with a retry.
                        if (stageDetailBean == null || stageDetailBean.data == null) {
                            throw new Exception();
                        }

                        stageDetail = stageDetailBean.data;
                        view.showStageDetail(stageDetail);
                        // The option is shown before the practice, so when both exist
                        // showPractice's visibility settings are the ones left in place.
                        if (stageDetail.userOptionId != 0 && stageDetail.options != null) {
                            for (OptionBean o : stageDetail.options) {
                                if (o.optionId == stageDetail.userOptionId) {
                                    view.showOption(o);
                                    break;
                                }
                            }
                        }
                        // A practice is shown only for userStatus 2 with at least one entry; for
                        // example, status 2 with three practices shows the one at index 0.
                        if (stageDetail.userStatus == 2 && stageDetail.userPractices != null &&
                                stageDetail.userPractices.size() > 0) {
                            practice = stageDetail.userPractices.get(0);
                            view.showPractice(practice);
                        }
                        // The status is cleared only after every view callback for this detail has
                        // run.
                        view.clearStatus();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDetailLoadFailed(throwable);
                    }

                    private void onDetailLoadFailed(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Either of these two service codes gives status 16 with no retry
                        // listener; any other error, including the one thrown above, gives the
                        // retry.
                        if (throwable instanceof ServiceException &&
                                (((ServiceException) throwable).getCode() == -2501
                                        || ((ServiceException) throwable).getCode() == -2502)) {
                            view.showStatus(16, -1,
                                    null, null);
                        } else {
                            view.showStatus(13, -1, null,
                                    new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry goes through destroy, which calls loadDetail
                                    // again.
                                    destroy();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void deleteStage() {
        // The progress dialog stays up until the request ends; on success onDeleted runs before
        // the dismiss.
        view.showProgressDialog();
        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null) return;
        api.getServerApi()
                .deleteUserStage(stageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        onDeleteSucceeded(baseBean);
                    }
                    public void onDeleteSucceeded(BaseBean baseBean) throws Exception {
                        view.onDeleted();
                        view.dismissProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDeleteFailed(throwable);
                    }

                    public void onDeleteFailed(Throwable throwable) throws Exception {
                        view.dismissProgressDialog();
                        // The same two service codes show status 16; any other failure only shows
                        // a toast, and the screen stays open.
                        if (throwable instanceof ServiceException &&
                                (((ServiceException) throwable).getCode() == -2501
                                        || ((ServiceException) throwable).getCode() == -2502)) {
                            view.showStatus(16, -1,
                                    null, null);
                        } else {
                            ToastUtils.showToast(MainApplication.getInstance(), "删除失败, 请稍后重试", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void like() {
        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null) return;
        api.getServerApi()
                .likePractice(practice.practiceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        onLikeSucceeded(baseBean);
                    }

                    // Nothing to do on success, because the view already showed the new like state
                    // when it was tapped.
                    public void onLikeSucceeded(BaseBean baseBean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLikeError(throwable);
                    }

                    public void onLikeError(Throwable throwable) throws Exception {
                        // The view reverts the shared practice's like state
                        view.onLikeFailed();
                    }
                });
    }

    @Override
    public void unlike() {
        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null) return;
        api.getServerApi()
                .cancelPracticeLike(practice.practiceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        onUnlikeSucceeded(baseBean);
                    }

                    public void onUnlikeSucceeded(BaseBean baseBean) throws Exception {
                        // Unlike is the only one of these calls that shows a success toast.
                        ToastUtils.showToast(MainApplication.getInstance(), "取消点赞成功", Toast.LENGTH_SHORT);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onUnlikeError(throwable);
                    }

                    public void onUnlikeError(Throwable throwable) throws Exception {
                        // The view reverts the shared practice's like state
                        view.onUnlikeFailed();
                    }
                });
    }
}
