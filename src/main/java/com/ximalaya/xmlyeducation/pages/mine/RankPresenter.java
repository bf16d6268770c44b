/*
 * Loads monthly study rankings for the view: either the personal ranking list or a class ranking,
 * chosen through setClassRank and setClassId. Each load reads the selected month from the view as
 * a year-month string and requests the matching page from the server API on an io thread. Results
 * arrive on the main thread, bound to the lifecycle owner. A first page fills the list and the
 * user's own rank and clears the status view, or shows an error whose retry reloads; later pages
 * are appended, with null marking failure. destroy() is the call that starts the first load.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.view.View;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankBean;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListBean;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListDataBean;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListNetBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class RankPresenter implements RankContract.RankPresenterContract {

    /**
     * Lifecycle owner that every subscription is bound to, so results stop arriving once it is
     * torn down.
     */
    @NonNull
    private LifecycleOwner lifecycle;
    private RankContract.RankView view;
    /**
     * Class id sent with class ranking requests; it stays -1 unless setClassId is called and is
     * only used when classRank is true.
     */
    private long classId = -1;
    /**
     * Chooses class ranking over personal ranking; each load reads it when the request is made, so
     * set it before the first load.
     */
    private boolean classRank = false;

    public RankPresenter(RankContract.RankView view, @NonNull LifecycleOwner lifecycle) {
        this.lifecycle = lifecycle;
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Starts the first-page load; the retry listener also calls this, so a retry repeats the whole
     * first-page load for the current month and mode.
     */
    @Override
    public void destroy() {
        loadRankList();
    }

    /**
     * Shows loading, then splits the view's current month on '-' so the first part is the year and
     * the second the month; any other form makes parseInt or the array index throw.
     */
    @Override
    public void loadRankList() {
        view.showLoading();
        String currentMonth = view.getCurrentMonth();
        String[] currentMonthParts = currentMonth.split("-");
        int year = Integer.parseInt(currentMonthParts[0]);
        int month = Integer.parseInt(currentMonthParts[1]);
        if (!classRank) {
            loadMyRank(year, month);
        } else {
            loadClassRank(year, month);
        }
    }

    /**
     * First page of the class ranking, offset 0 and 20 rows. bindToLifecycle lets RxLifecycle pick
     * the end event from the owner's current state, while the personal and paging loads end at
     * ON_DESTROY.
     */
    private void loadClassRank(int year, int month) {
        Single<RankingListNetBean> rankList = fetchClassRanking(classId, year, month, 0, 20);
        if (rankList != null) {
            LifecycleTransformer lifecycleProvider = AndroidLifecycle.createLifecycleProvider(lifecycle).bindToLifecycle();
            rankList.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider)
                    .subscribe(new Consumer<RankingListNetBean>() {
                        @Override
                        public void accept(RankingListNetBean rankingListNetBean) throws Exception {
                            handleResult(rankingListNetBean);
                        }

                        public void handleResult(RankingListNetBean rankingListNetBean) throws Exception {
                            // A missing body or data shows the retry error; otherwise the list,
                            // the user's rank and the cleared status follow in that order.
                            if (rankingListNetBean != null && rankingListNetBean.data != null) {
                                RankingListDataBean data = rankingListNetBean.data;
                                RankingListBean rankingList = data.rankinglist;
                                RankBean myRanking = data.myranking;
                                view.showRankList(rankingList);
                                view.showMyRank(myRanking);
                                view.clearStatus();
                            } else {
                                showRetry();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            showRetry();
                        }
                    });
        }
    }

    /**
     * Shows the error state with a click listener that reruns destroy(), the first-page load for
     * the current month and mode.
     */
    private void showRetry() {
        view.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
    }

    /**
     * First page of the personal ranking, offset 0 and 20 rows, bound until ON_DESTROY; success
     * and failure are handled as in loadClassRank.
     */
    private void loadMyRank(int year, int month) {
        Single<RankingListNetBean> rankList = fetchRanking(year, month, 0, 20);
        if (rankList != null) {
            LifecycleTransformer lifecycleProvider = AndroidLifecycle.createLifecycleProvider(lifecycle).bindUntilEvent(Lifecycle.Event.ON_DESTROY);
            rankList.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider)
                    .subscribe(new Consumer<RankingListNetBean>() {
                        @Override
                        public void accept(RankingListNetBean rankingListNetBean) throws Exception {
                            handleResult(rankingListNetBean);
                        }

                        public void handleResult(RankingListNetBean rankingListNetBean) throws Exception {
                            if (rankingListNetBean != null && rankingListNetBean.data != null) {
                                RankingListDataBean data = rankingListNetBean.data;
                                RankingListBean rankingList = data.rankinglist;
                                RankBean myRanking = data.myranking;
                                view.showRankList(rankingList);
                                view.showMyRank(myRanking);
                                view.clearStatus();
                            } else {
                                showRetry();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            showRetry();
                        }
                    });
        }
    }

    /**
     * Returns the class ranking request, or null when ApiClient has no instance, in which case
     * callers subscribe to nothing.
     */
    private Single<RankingListNetBean> fetchClassRanking(long classId, int year, int month, int from, int size) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().getClassRankingList(classId, year, month, from, size);
        }
        return null;
    }

    /**
     * Loads a further page for the same month and mode without showing loading. from is the number
     * of rows already held, e.g. 20 after the first page, so the request asks for the rows after
     * those 20. Results go to appendRankList; a null data field and any error both pass null so
     * the view can mark its footer.
     */
    @Override
    public void loadMoreRank(int from, int size) {
        String currentMonth = view.getCurrentMonth();
        String[] currentMonthParts = currentMonth.split("-");
        int year = Integer.parseInt(currentMonthParts[0]);
        int month = Integer.parseInt(currentMonthParts[1]);
        Single<RankingListNetBean> rankList = classRank ? fetchClassRanking(classId, year, month, from, size) : fetchRanking(year, month, from, size);
        if (rankList != null) {
            LifecycleTransformer lifecycleProvider = AndroidLifecycle.createLifecycleProvider(lifecycle).bindUntilEvent(Lifecycle.Event.ON_DESTROY);
            rankList.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider)
                    .subscribe(new Consumer<RankingListNetBean>() {
                        @Override
                        public void accept(RankingListNetBean rankingListNetBean) throws Exception {
                            handleResult(rankingListNetBean);
                        }

                        public void handleResult(RankingListNetBean rankingListNetBean) throws Exception {
                            RankingListDataBean data = rankingListNetBean.data;
                            if (data != null) {
                                view.appendRankList(data.rankinglist);
                            } else {
                                view.appendRankList(null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            view.appendRankList(null);
                        }
                    });
        }
    }

    /**
     * Personal ranking request for the given page, or null when ApiClient has no instance.
     */
    private Single<RankingListNetBean> fetchRanking(int year, int month, int from, int size) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().getRankingList(year, month, from, size);
        }
        return null;
    }

    @Override
    public void setClassId(long classId) {
        this.classId = classId;
    }

    @Override
    public void setClassRank(boolean classRank) {
        this.classRank = classRank;
    }
}
