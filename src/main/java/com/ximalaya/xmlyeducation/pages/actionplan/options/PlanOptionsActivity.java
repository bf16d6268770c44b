/*
 * Shows a stage's name, intro and its options, each with a feedback count, and opens a
 * practice-list screen when an option row is tapped. onCreate needs a long "stageId" extra;
 * without it the activity logs and finishes before any layout is set. loadStage fetches the stage
 * detail on an IO thread and rebuilds the option rows on the main thread. stageDetail stays null
 * until the first successful load, so onRestart only reloads once a load has completed and the
 * cached stage's userStatus no longer matches the one shown. Failures replace the content with a
 * status view, with a retry action for most errors.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.StageCache;

import io.reactivex.functions.Consumer;

public class PlanOptionsActivity extends BaseLoaderActivity {

    public final static String TAG = PlanOptionsActivity.class.getSimpleName();

    /**
     * Set only by a successful load; read by onRestart and by the row click listeners.
     */
    private StageDetailDataBean stageDetail;
    private long stageId;
    private LinearLayout layoutContainer;
    private TextView stageNameView;
    private TextView stageDescView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the missing-extra sentinel, so a real stage id of -1 would also close the screen.
        stageId = getIntent().getLongExtra("stageId", -1);
        if (stageId == -1) {
            LogUtils.d(TAG, "参数错误");
            finish();
            return;
        }

        setContentView(R.layout.activity_actionplan_options);
        stageNameView = findViewById(R.id.tv_stage_name);
        stageDescView = findViewById(R.id.tv_stage_desc);
        getTitleBar().setTitle("行动计划");
        layoutContainer = findViewById(R.id.layout_container);
        loadStage(stageId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // With no completed load there is no userStatus to compare against, and the initial load
        // from onCreate is still in flight.
        if (stageDetail == null) {
            return;
        }
        // Reload when the stage's selection status was changed elsewhere
        StageBean stageBean = StageCache.getInstance().getStage(stageDetail.stageId);
        // The id check guards against the cache returning a different stage for this id.
        if (stageBean != null && stageBean.stageId == stageDetail.stageId) {
            if (stageBean.userStatus != stageDetail.userStatus) {
                loadStage(stageDetail.stageId);
            }
        }
    }

    /**
     * Shows the loading state, requests the stage detail, then either fills the header and rows
     * and clears the status, or shows a failure status; the retry action calls back into this
     * method.
     */
    public void loadStage(final long stageId) {
        ApiClient client = ApiClient.Companion.getInstance();
        // When no client is available nothing happens: no loading state is shown and the view is
        // left as is.
        if (client != null) {
            showLoading();
            client.getServerApi().getStageDetail(stageId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StageDetailBean>() {

                        @Override
                        public void accept(StageDetailBean stageDetailBean) throws Exception {
                            onStageLoaded(stageDetailBean);
                        }

                        void onStageLoaded(StageDetailBean stageDetailBean) throws Exception {
                            // Throwing inside the success consumer makes RxJava route the
                            // exception to the error consumer below, so a null body or missing
                            // data ends up as the retryable failure status.
                            if (stageDetailBean != null && stageDetailBean.data != null) {
                                stageDetail = stageDetailBean.data;
                                stageNameView.setText(stageDetail.name);
                                stageDescView.setText(stageDetail.intro);

                                // The first child is kept and every row added by an earlier load
                                // is dropped, so a reload from onRestart or retry does not
                                // duplicate options.
                                if (layoutContainer.getChildCount() > 1) {
                                    layoutContainer.removeViews(1, layoutContainer.getChildCount() - 1);
                                }

                                if (stageDetail.options != null && stageDetail.options.size() > 0) {
                                    int size = stageDetail.options.size();
                                    for (int i = 0; i < size; i++) {
                                        final OptionBean option = stageDetail.options.get(i);
                                        View itemView = LayoutInflater.from(PlanOptionsActivity.this).inflate(R.layout.item_option, null, false);
                                        // option is fixed per row when it is built, while
                                        // stageDetail is read at click time, so a later reload's
                                        // stage name and id are sent.
                                        itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_practice_list"));
                                                intent.putExtra("stageId", stageDetail.stageId);
                                                intent.putExtra("stageName", stageDetail.name);
                                                intent.putExtra("optionContent", option.content);
                                                intent.putExtra("optionId", option.optionId);
                                                // The tapped option's id, content and practice count
                                                // travel with the stage id and name so the
                                                // practice-list screen can show them.
                                                intent.putExtra("practiceCount", option.practiceCount);
                                                startActivity(intent);
                                            }
                                        });
                                        TextView optionNameView = (TextView) itemView.findViewById(R.id.tv_option_name);
                                        TextView practiceCountView = (TextView) itemView.findViewById(R.id.tv_practice_count);
                                        optionNameView.setText(option.content);
                                        practiceCountView.setText(option.practiceCount + "条反馈");
                                        // Inserting at i + 1 places rows after the kept first
                                        // child, in the order the server returned them.
                                        layoutContainer.addView(itemView, i + 1);
                                    }

                                }

                                // Reached for an empty or null options list too; the header is
                                // still shown with no rows.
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
                                // These two codes show status 16 with no click action, so the user
                                // cannot retry; every other error falls through to status 13 with
                                // retry.
                                if (errorCode == -2501 || errorCode == -2502) {
                                    showStatus(16, -1, null, null);
                                    return;
                                }
                            }
                            showStatus(13, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry reuses the stage id captured by this load call.
                                    loadStage(stageId);
                                }
                            });
                        }
                    });
        }
    }

}
