/*
 * Shows the user's action-plan stages as one grouped list, with an "in progress" header and its
 * stages followed by a "done" header and its stages. onCreate wires a RecyclerView to a
 * MultiTypeAdapter that shares the `stages` list, then shows a loading status. Each onResume calls
 * loadStages, which cancels any pending request, fetches stages on an IO thread and handles the
 * result on the main thread. A good response replaces stageData, rebuilds the list through
 * buildStageList, and then either shows an empty status or resets the status. A failure shows a
 * status whose click reloads, and onDestroy cancels the request and clears StageCache.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.stage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.ListUserStagesBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.ListUserStagesDataBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.CategoryBinder;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.StageBinder;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 行动计划阶段列表页
 */
public class UserStageActivity extends BaseFragmentStatusLoaderActivity {

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    /**
     * Raw list shared with the adapter through setItems; it mixes ActionItem headers and StageBean
     * rows, so it must be changed in place and followed by notifyDataSetChanged.
     */
    private List stages;
    private ListUserStagesDataBean stageData;
    /**
     * Kept so a newer load or onDestroy can cancel the request still in flight.
     */
    private Disposable stagesDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_vertical);
        getTitleBar().setTitle("行动计划");
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        //关闭刷新
        refreshLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter();
        stages = new ArrayList();
        // ActionItem and StageBean are the only two types buildStageList puts in the list, so each
        // needs a binder here.
        adapter.register(ActionItem.class, new CategoryBinder());
        adapter.register(StageBean.class, new StageBinder(this));
        adapter.setItems(stages);
        recyclerView.setAdapter(adapter);
        // The loading status stays until loadStages reaches showStatus or resetStatus.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is fetched
        // again whenever the activity comes back to the foreground.
        loadStages();
    }

    public void loadStages() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        // With no ApiClient instance nothing is requested, and the loading status stays on screen.
        if (apiClient != null) {
            // Cancelling the earlier subscription stops an older response from running its
            // callbacks after a newer load has started.
            if (stagesDisposable != null) {
                stagesDisposable.dispose();
            }
            stagesDisposable = apiClient.getServerApi().listUserStages()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListUserStagesBean>() {
                        @Override
                        public void accept(ListUserStagesBean bean) throws Exception {
                            if (bean == null || bean.data == null) {
                                // In RxJava 2, an exception thrown from the success consumer
                                // cancels the subscription and goes to the error consumer, so a
                                // null body ends in the retry status.
                                throw new Exception();
                            }
                            stageData = bean.data;
                            // Clearing first keeps entries from piling up across resumes, because
                            // buildStageList only appends.
                            stages.clear();
                            buildStageList();
                            // The list is empty only when both doing and done are null or empty,
                            // because any non-empty section adds at least a header and one stage.
                            if (stages.size() < 1) {
                                adapter.notifyDataSetChanged();
                                showStatus(R.string.text_stage_error_empty, R.drawable.ic_nothing, null, null);
                            }else {
                                adapter.notifyDataSetChanged();
                                resetStatus();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // The click listener calls loadStages again, which cancels this
                            // finished subscription before it subscribes anew.
                            showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadStages();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Appends in a fixed order and skips a section, header included, when its list is null or
     * empty. For example, two doing stages and one done stage give five items: header, stage,
     * stage, header, stage.
     */
    private void buildStageList() {
        if (stageData.doing != null && stageData.doing.size() > 0) {
            ActionItem actionItem = new ActionItem("进行中");
            stages.add(actionItem);
            for (StageBean stageBean : stageData.doing) {
                // The beans are changed in place, so each row carries 1 for the doing section or 2
                // for the done section.
                stageBean.userStatus = 1;
                stages.add(stageBean);
            }
        }
        if (stageData.done != null && stageData.done.size() > 0) {
            ActionItem actionItem = new ActionItem("已完成");
            stages.add(actionItem);
            for (StageBean stageBean : stageData.done) {
                stageBean.userStatus = 2;
                stages.add(stageBean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stagesDisposable != null) {
            stagesDisposable.dispose();
        }
        // Clears the app-wide StageCache singleton when this page goes away.
        StageCache.getInstance().clear();
    }

    @Override
    public int getContentFrameId() {
        return R.id.status_container;
    }
}
