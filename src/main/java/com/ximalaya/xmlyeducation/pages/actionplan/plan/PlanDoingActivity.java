/*
 * Lists the stages the user is currently doing in one course, given as the courseId extra.
 * loadStages fetches them on an IO thread and, on the main thread, hands the list to
 * StageListAdapter or shows an empty or retryable error status. onRestart compares each listed
 * stage with StageCache and reloads the whole list once if any status changed, as when a stage was
 * deleted on the detail screen.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.ListUserDoingStagesBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.ListDividerDecoration;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlanDoingActivity extends BaseLoaderActivity {
    public static final String TAG = "PlanDoingActivity";

    private long courseId;
    /**
     * Null until a load returns at least one stage; onRestart does nothing while it is null.
     */
    private List<StageBean> stages;

    private RecyclerView recyclerView;
    private StageListAdapter adapter;
    private SwipeToLoadLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_vertical);
        getTitleBar().setTitle("进行中");
        courseId = getIntent().getLongExtra("courseId", -1);
        if (courseId == -1) {
            LogUtils.d(TAG, "参数错误");
            finish();
            return;
        }

        refreshLayout = findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh is off, so the list reloads only through the retry listener and
        // onRestart.
        refreshLayout.setRefreshEnabled(false);

        recyclerView = findViewById(R.id.swipe_target);
        adapter = new StageListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration itemDecoration = new ListDividerDecoration(getResources(), R.color.color_f3f4f5, R.dimen.d_1, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        loadStages(courseId);
    }

    public void loadStages(final long courseId) {
        final ApiClient api = ApiClient.Companion.getInstance();
        // With no client the method returns without sending a request or showing any status.
        if (api == null) return;
        api.getServerApi()
                .listUserDoingStages(courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListUserDoingStagesBean>() {
                    @Override
                    public void accept(ListUserDoingStagesBean stagesBean) throws Exception {
                        // The exception thrown here is passed by RxJava to the error consumer
                        // below, so a null body or null data shows status 13 with a retry.
                        if (stagesBean == null || stagesBean.data == null) {
                            throw new Exception();
                        }
                        // An empty list shows status 15 with no retry and leaves stages and the
                        // adapter with their earlier contents.
                        if (stagesBean.data.size() < 1) {
                            showStatus(15, -1, null, null);
                        } else {
                            stages = stagesBean.data;
                            // The adapter gets this same list reference, and the change is then
                            // announced in full.
                            adapter.setStages(stages);
                            adapter.notifyDataSetChanged();
                            clearStatus();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showStatus(13, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry repeats the request for the same course.
                                loadStages(courseId);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (stages == null) return;
        // Reload when any stage's status changed on another page
        for (StageBean s : stages) {
            StageBean old = StageCache.getInstance().getStage(s.stageId);
            // The break stops the loop at the first changed stage, so one restart sends at most
            // one reload.
            if (old != null && old.stageId == s.stageId && old.userStatus != s.userStatus) {
                loadStages(courseId);
                break;
            }
        }
    }

}
