/*
 * Shows one stage's practices as a vertical list, with a stage header first and a state footer
 * last, and loads more pages as the footer scrolls into view. Launch extras are copied into a
 * StageInfo whose endTime is the option id the presenter queries. The presenter, built last in
 * onCreate, sets itself on the view, and its destroy() call shows loading and requests the first
 * page. Like and unlike change the item at once, and the failure callbacks undo that change.
 * Deletions go through a confirm dialog and come back through onPracticeDeleted.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.practice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticesDataBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.PracticeFeedBinder;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.StageHeaderBinder;
import com.ximalaya.xmlyeducation.pages.actionplan.stage.StageInfo;
import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class PracticeFeedActivity extends BaseLoaderActivity
        implements PracticeContract.View {

    public static final String TAG = "PracticeFeedActivity";

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private LinearLayoutManager layoutManager;

    private PracticeFeedBinder practiceBinder;
    private MultiTypeAdapter adapter;
    /**
     * Backing list shared with the adapter. Index 0 is the StageInfo header, then the PracticeBean
     * items, then one StateCode footer once a non-empty first page has loaded. The scroll listener
     * and appendPractices find the footer through this layout.
     */
    private List practices;

    private PracticeContract.Presenter presenter;

    /**
     * Holds the number of practices loaded so far, not a page number. It is passed as
     * loadPractices' currentPage argument, and currentPage + 1 is the footer's index. For example,
     * 10 practices after a refresh give currentPage 10 and a footer at index 11.
     */
    private int currentPage;

    private StageInfo stageInfo;
    private CustomDialog deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stageInfo = new StageInfo();
        // The extras are stored in the StageInfo fields as they stand: duration gets the stage id,
        // startTime the practice count, and endTime the option id that getOptionId returns.
        stageInfo.duration = getIntent().getLongExtra("stageId", -1);
        stageInfo.title = getIntent().getStringExtra("stageName");
        stageInfo.description = getIntent().getStringExtra("optionContent");
        stageInfo.startTime = getIntent().getLongExtra("practiceCount", 0);
        stageInfo.endTime = getIntent().getLongExtra("optionId", -1);

        // Without an option id there is nothing to query, so the screen closes before any view is
        // set up.
        if (stageInfo.endTime == -1) {
            LogUtils.d(TAG, "参数错误");
            finish();
            return;
        }

        setContentView(R.layout.layout_list_vertical);

        getTitleBar().setTitle("行动计划");

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // With pull-to-refresh off, the first page comes only from the presenter's initial load
        // and later pages only from the scroll listener.
        swipeLayout.setRefreshEnabled(false);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        practices = new ArrayList();
        // The header goes in before any data, and refreshPractices adds it back after clearing, so
        // position 0 is always the stage info.
        practices.add(stageInfo);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (practices.size() == 0) {
                    return;
                }

                // The last visible item is read from the backing list, so paging starts only when
                // the scroll state changes while the footer is visible.
                Object obj = practices.get(layoutManager.findLastVisibleItemPosition());

                // A visible footer in state 1010 or below (more data or failed) starts loading the next page
                if (obj instanceof StateCode) {
                    StateCode stateCode = (StateCode) obj;
                    if (stateCode.getCode() <= 1010) {
                        // Setting 1011 first lifts the code above 1010, so later scroll events
                        // don't send the same request again until appendPractices sets the code
                        // again.
                        stateCode.setCode(1011);

                        int limit = 10;
                        // currentPage, the loaded count, goes out as the request's currentPage,
                        // and a limit of 10 matches the presenter's first load.
                        presenter.loadPractices(currentPage, limit);
                    }
                }
            }
        });

        adapter = new MultiTypeAdapter();
        practiceBinder = new PracticeFeedBinder(this);
        practiceBinder.setActionListener(new PracticeFeedBinder.PracticeActionListener.EmptyPracticeActionListener() {
            @Override
            public void onLike(View view, int position) {
                PracticeBean practiceBean = (PracticeBean) practices.get(position);
                // The item is flipped and its count adjusted before the request returns.
                // onLikeFailed and onUnlikeFailed undo exactly this change at the same position.
                if (practiceBean.likeRel) {
                    presenter.unlikePractice(practiceBean.practiceId, position);
                    practiceBean.likeRel = false;
                    practiceBean.likedCount--;
                } else {
                    presenter.likePractice(practiceBean.practiceId, position);
                    practiceBean.likeRel = true;
                    practiceBean.likedCount++;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDelete(View view, int position) {
                super.onDelete(view, position);
                PracticeBean practiceBean = (PracticeBean) practices.get(position);
                showDeleteConfirm(practiceBean.practiceId, position);
            }
        });
        adapter.register(PracticeBean.class, practiceBinder);
        adapter.register(StateCode.class, new FooterBinder());
        adapter.register(StageInfo.class, new StageHeaderBinder());
        adapter.setItems(practices);

        recyclerView.setAdapter(adapter);

        presenter = new PracticePresenter(this, stageInfo);
        presenter.destroy();
    }

    /**
     * Any dialog still showing is dismissed before a new one is built. The positive button hands
     * the captured id and position to the presenter, which shows a progress dialog until
     * onPracticeDeleted or its own error path closes it.
     */
    private void showDeleteConfirm(final long practiceId, final int position) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        deleteDialog = new CustomDialog.DialogBuilder(this)
                .setTitleRes(R.string.text_delete_confirm)
                .setMessageRes(R.string.text_delete_confirm_message)
                .setPositiveButton(R.string.text_btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.deletePractice(practiceId, position);
                    }
                })
                .setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                })
                .clearClickListener()
                .setCancelable(true)
                .show();
    }

    @Override
    public void setPresenter(PracticeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void appendPractices(PracticesDataBean data) {
        // An empty or failed page leaves the items as they are and only relabels the footer at
        // currentPage + 1. A null page, from the presenter's error path, gives 1001, which the
        // scroll listener retries. An empty list gives 1021, the same code refreshPractices uses
        // once totalCount is reached.
        if (data == null || data.dataList == null || data.dataList.size() == 0) {
            StateCode stateCode = (StateCode) practices.get(currentPage + 1);
            if (data == null) {
                stateCode.setCode(1001);
            } else {
                stateCode.setCode(1021);
            }
            adapter.notifyDataSetChanged();
            return;
        }

        // New items go in just before the footer, so the footer stays last, and currentPage
        // becomes the size minus header and footer. For example, 12 items holding 10 practices
        // plus 10 new ones give size 22, currentPage 20 and a footer at 21.
        practices.addAll(practices.size() - 1, data.dataList);
        currentPage = practices.size() - 2;

        StateCode stateCode = (StateCode) practices.get(currentPage + 1);
        // Code 1010 lets the scroll listener load again the next time the footer is seen. Here
        // only an empty page sets the end code.
        stateCode.setCode(1010);
        adapter.notifyDataSetChanged();
    }

    @Override
    public long getOptionId() {
        return stageInfo.endTime;
    }

    @Override
    public void refreshPractices(PracticesDataBean data) {
        // An empty first page returns without touching the list. Only the header then shows, and
        // with no footer the scroll listener never loads more.
        if (data == null || data.dataList == null || data.dataList.size() == 0) {
            return;
        }

        currentPage = data.dataList.size();

        practices.clear();
        practices.add(stageInfo);
        practices.addAll(data.dataList);

        // More practices remain when the server total exceeds the loaded count. For example,
        // totalCount 25 with 10 loaded gives 1010, while totalCount 8 with 8 loaded gives 1021.
        if (data.totalCount > currentPage) {
            practices.add(new StateCode(1010));
        } else {
            practices.add(new StateCode(1021));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPracticeDeleted(int position, StageBean stage) {
        // The stage bean built by the presenter on a successful delete is cached before the row is
        // removed.
        StageCache.getInstance().put(stage);
        practices.remove(position);
        // One loaded practice fewer: keep the load offset and footer index in step
        currentPage--;
        adapter.notifyItemRemoved(position);
        // The full refresh also redraws the header, whose StageInfo practice count the presenter
        // has just lowered.
        adapter.notifyDataSetChanged();

        dismissProgressDialog();
    }

    @Override
    public void onLikeFailed(int position) {
        PracticeBean bean = (PracticeBean) practices.get(position);
        // Undoes the optimistic like from onLike.
        bean.likeRel = false;
        bean.likedCount--;
        adapter.notifyDataSetChanged();
        ToastUtils.showToast(
                MainApplication.getInstance(),
                "点赞失败, 请稍后重试",
                Toast.LENGTH_SHORT
        );
    }

    @Override
    public void onUnlikeFailed(int position) {
        PracticeBean bean = (PracticeBean) practices.get(position);
        // Undoes the optimistic unlike from onLike.
        bean.likeRel = true;
        bean.likedCount++;
        adapter.notifyDataSetChanged();
        ToastUtils.showToast(
                MainApplication.getInstance(),
                "取消点赞失败, 请稍后重试",
                Toast.LENGTH_SHORT
        );
    }
}
