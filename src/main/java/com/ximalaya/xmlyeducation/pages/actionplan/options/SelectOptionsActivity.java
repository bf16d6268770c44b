/*
 * Lets the user pick one option of a stage and submit that choice. onCreate needs a long "stageId"
 * extra, sets up a RecyclerView with an OptionAdapter in select mode, and hands it the options
 * list that loadStage later fills before notifying the adapter. The confirm button sends the first
 * selected option through selectOption. On success the stage is marked as chosen (userStatus 1)
 * and stored in StageCache, which PlanOptionsActivity.onRestart reads to decide whether to reload;
 * the user's plan screen then opens and this one finishes.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SelectOptionsActivity extends BaseLoaderActivity {

    public final static String TAG = SelectOptionsActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Typed as the base adapter, so getSelectedItems returns a raw List that is assigned to
     * List<OptionBean> unchecked.
     */
    protected BaseSelectableAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Filled only by onStageLoaded, after stageDetail has been assigned, so any selected option
     * implies stageDetail is already set when selectOption succeeds.
     */
    private List<OptionBean> options;
    private long stageId;
    private StageDetailDataBean stageDetail;
    private TextView confirmButton;
    private LinearLayout layoutContainer;
    private TextView stageNameView;
    private TextView stageDescView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stageId = getIntent().getLongExtra("stageId", -1);
        // finish only schedules the close; the return is what stops the rest of onCreate from
        // running.
        if (stageId == -1) {
            finish();
            LogUtils.d(TAG, "参数错误");
            return;
        }

        setContentView(R.layout.activity_actionplan_select_options);
        getTitleBar().setTitle("选择行动计划");
        recyclerView = findViewById(R.id.rv_target);
        confirmButton = findViewById(R.id.tv_confirm);
        layoutContainer = findViewById(R.id.layout_container);
        stageNameView = findViewById(R.id.tv_stage_name);
        stageDescView = findViewById(R.id.tv_stage_desc);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data, and the empty options list is supplied through setItems
        // below.
        adapter = new OptionAdapter(this, null);
        // Select mode enables row selection, and OptionAdapter's listener keeps that selection at
        // one item.
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);
        options = new ArrayList<>();
        adapter.setItems(options);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<OptionBean> selectedItems = adapter.getSelectedItems();
                // With nothing selected the tap does nothing; when several were somehow selected,
                // only the first is sent.
                if (options != null && adapter.getSelectedItems() != null && selectedItems.size() > 0) {
                    selectOption(stageId, selectedItems.get(0).optionId);
                }
            }
        });

        loadStage(stageId);
    }

    /**
     * Fetches the stage detail off the main thread, fills the header, and adds the options only
     * when the user has not chosen one yet; failures show a status view.
     */
    public void loadStage(final long stageId) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            // Unlike selectOption, no loading or progress indicator is shown while this request
            // runs.
            client.getServerApi().getStageDetail(stageId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StageDetailBean>() {

                        @Override
                        public void accept(StageDetailBean stageDetailBean) throws Exception {
                            onStageLoaded(stageDetailBean);
                        }

                        void onStageLoaded(StageDetailBean stageDetailBean) throws Exception {
                            // A null body or missing data is thrown so that RxJava passes it to
                            // the error consumer, which shows status 13 with retry.
                            if (stageDetailBean != null && stageDetailBean.data != null) {
                                stageDetail = stageDetailBean.data;
                                stageNameView.setText(stageDetail.name);
                                stageDescView.setText(stageDetail.intro);

                                // Options are only offered while no option has been chosen yet
                                if (stageDetail.userStatus == 0) {
                                    options.addAll(stageDetail.options);
                                }

                                // Called even when no options were added, so the list redraws
                                // against whatever options now holds.
                                adapter.notifyDataSetChanged();
                                clearStatus();
                            } else {
                                throw new Exception();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onLoadFailed(throwable);
                        }

                        void onLoadFailed(Throwable throwable) throws Exception {
                            if (throwable instanceof ServiceException) {
                                int errorCode = ((ServiceException) throwable).getCode();
                                // Only this code gets status 16 without a click action; all other
                                // failures get status 13 whose click reloads the same stage.
                                if (errorCode == -2501) {
                                    showStatus(16, -1, null, null);
                                    return;
                                }
                            }
                            showStatus(13, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadStage(stageId);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Submits the chosen option for the stage; on success it updates the local state and moves to
     * the plan screen, and on failure it stays here.
     */
    public void selectOption(final long stageId, long optionId) {
        // The dialog is dismissed in both the success and the failure consumer before anything
        // else is shown.
        showProgressDialog();
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            client.getServerApi().chooseStageOption(stageId, optionId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            onSelected(baseBean);
                        }

                        void onSelected(BaseBean baseBean) throws Exception {
                            // Marking the cached detail as chosen lets PlanOptionsActivity detect
                            // a userStatus change on restart and reload without this screen
                            // reporting back.
                            stageDetail.userStatus = 1;
                            StageCache.getInstance().put(stageDetail);
                            dismissProgressDialog();
                            // The stage id passed to this method is forwarded so the plan screen
                            // opens on the same stage.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                            intent.putExtra("stageId", stageId);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from the plan screen skips the selection step.
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onSelectFailed(throwable);
                        }

                        void onSelectFailed(Throwable throwable) throws Exception {
                            dismissProgressDialog();
                            if (throwable instanceof ServiceException) {
                                int errorCode = ((ServiceException) throwable).getCode();
                                // This code replaces the content with status 16; any other error
                                // only shows a short toast, leaving the selection in place so the
                                // user can confirm again.
                                if (errorCode == -2501) {
                                    showStatus(16, -1, null, null);
                                    return;
                                }
                            }
                            ToastUtils.showToast(SelectOptionsActivity.this, "网络错误", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }
}
