/*
 * Runs the practice feed's network calls through the shared ApiClient and hands the results to the
 * view on the main thread. The constructor registers itself with the view. destroy() shows loading
 * and asks for the first page, and the retry action after a failed first load calls it too. A
 * currentPage of 0 means a refresh, and any other value an append. A successful delete updates the
 * shared StageInfo before telling the view, and like and unlike failures go back to the view so it
 * can undo its change.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.practice;

import android.view.View;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.ListPracticesBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.actionplan.stage.StageInfo;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PracticePresenter implements PracticeContract.Presenter {

    private PracticeContract.View view;
    /**
     * The same StageInfo object the activity shows as its header, so changes made here appear in
     * the header on the next adapter refresh.
     */
    private StageInfo stageInfo;

    public PracticePresenter(PracticeContract.View view,
                             StageInfo stageInfo) {
        this.view = view;
        this.stageInfo = stageInfo;

        // Registering here means the view's presenter field is set as soon as the constructor
        // returns.
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        view.showLoading();
        // Requests page 0 with a limit of 10, the same limit the activity's scroll listener uses.
        loadPractices(0, 10);
    }

    @Override
    public void loadPractices(final int currentPage, int limit) {
        ApiClient client = ApiClient.Companion.getInstance();
        // Without a client nothing is requested and the view gets no callback.
        if (client == null) {
            return;
        }
        // The request runs on the io scheduler, and both callbacks run on the main thread because
        // they touch views.
        client.getServerApi()
                .listPractices(view.getOptionId(), currentPage, limit)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListPracticesBean>() {
                    @Override
                    public void accept(ListPracticesBean response) throws Exception {
                        // Throwing inside the success consumer makes RxJava route the call to the
                        // error consumer below, so a missing body is handled like a failed
                        // request.
                        if (response == null || response.data == null) {
                            throw new Exception();
                        }

                        // The currentPage captured from the argument picks the path: 0 replaces
                        // the list, and any other value appends to it.
                        if (currentPage == 0) {
                            view.refreshPractices(response.data);
                        } else {
                            view.appendPractices(response.data);
                        }
                        view.clearStatus();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first load shows a status view whose click reruns destroy(),
                        // which shows loading and requests page 0 again. A failed later page
                        // passes null, so the activity marks its footer for retry.
                        if (currentPage == 0) {
                            view.showStatus(13, -1,
                                    null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            destroy();
                                        }
                                    });
                        } else {
                            view.appendPractices(null);
                        }
                    }
                });
    }

    @Override
    public void deletePractice(final long practiceId, final int position) {
        view.showProgressDialog();
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return;
        }
        // The position of subscribeOn in the chain does not change where the request runs, and
        // observeOn still delivers both callbacks on the main thread.
        apiClient.getServerApi()
                .deletePractice(practiceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean response) throws Exception {
                        final StageBean stageBean = new StageBean();
                        // The bean carries the stage id kept in stageInfo.duration and userStatus
                        // 0. startTime, which holds the practice count extra, drops by one for the
                        // removed practice.
                        stageBean.stageId = stageInfo.duration;
                        stageBean.userStatus = 0;
                        stageInfo.startTime--;

                        // The view removes the row, caches the bean and dismisses the progress
                        // dialog. The error path below also dismisses it, then shows a toast.
                        view.onPracticeDeleted(position, stageBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.dismissProgressDialog();
                        ToastUtils.showToast(
                                MainApplication.getInstance(),
                                "删除失败, 请稍后重试",
                                Toast.LENGTH_SHORT
                        );
                    }
                });
    }

    @Override
    public void unlikePractice(long practiceId, final int position) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return;
        }
        apiClient.getServerApi()
                .cancelPracticeLike(practiceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean response) throws Exception {
                        // Success only shows a toast, because the view already flipped the item.
                        // Failure calls onUnlikeFailed to flip it back.
                        ToastUtils.showToast(
                                MainApplication.getInstance(),
                                "取消点赞成功",
                                Toast.LENGTH_SHORT
                        );
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onUnlikeFailed(position);
                    }
                });
    }

    @Override
    public void likePractice(long practiceId, final int position) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return;
        }
        apiClient.getServerApi()
                .likePractice(practiceId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    // Nothing to do on success, because the activity updated the item before
                    // sending the request. Only failure reaches the view.
                    @Override
                    public void accept(BaseBean response) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onLikeFailed(position);
                    }
                });
    }
}
