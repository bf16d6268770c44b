/*
 * Course tab view of the study history page: it creates its presenter when its view is built, then
 * shows whatever arrives through the CourseView callbacks. Records and a trailing footer share one
 * list with the adapter, so each update edits that list and then notifies the adapter. Deleting
 * asks for confirmation and sends the course id to the presenter; the item leaves the list only
 * when removeCourseRecord is called back. Each change to the record count is pushed to the host
 * StudyHistoryActivity.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.BaseErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemLongClickListener;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.CourseItemBinder;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.StringItemBinder;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.CustomDialog.DialogBuilder;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Course tab of the study history page. It shows merged course records followed by one footer
 * item. Empty and network-error states are shown as child fragments in the container from
 * getContentFrameId.
 */
public class StudyTabCourseFragment extends BaseTabFragment implements StudyHistoryContract.CourseView, SwipeRefreshListener {
    /**
     * Assigned only through setPresenter; the calls below rely on that having happened once the
     * presenter is created in onCreateView.
     */
    private StudyHistoryContract.CoursePresenter presenter;
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Raw list shared with the adapter: CourseRecordEntity items followed by one StateCode footer,
     * so adapter positions equal indexes here.
     */
    private List courseRecords;
    /**
     * Number of record items, not counting the footer; reported to the host activity.
     */
    private int recordCount;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Tracks a page view each time the tab becomes visible; a missing source page is sent
            // as an empty string.
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromFragment(this);
            if (fromPage == null) fromPage = "";

            SimpleTrackHelper.Companion.getInstance().recordStartStudyHistoryPage("play_record_course", fromPage);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history_tab_course, container, false);
        // The new presenter is not kept here; the field is set only through setPresenter.
        new CourseRecordsPresenter(this, null);

        recyclerView = view.findViewById(R.id.recycler_view);
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        // This same list instance is handed to the adapter below, so later edits only need a
        // notify call.
        courseRecords = new ArrayList();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        CourseItemBinder courseAdapter = new CourseItemBinder(getActivity());
        courseAdapter.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                // Only record items get this listener, so the position read on confirm refers to a
                // CourseRecordEntity in courseRecords.
                new DialogBuilder(getActivity()).setTitleRes(R.string.text_confirm_delete)
                        .setMessageRes(R.string.text_delete_history_content)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CourseRecordEntity item = (CourseRecordEntity) courseRecords.get(position);
                                // The list is not changed here; the item goes away only when
                                // removeCourseRecord is called with this id.
                                presenter.deleteCourseRecord(item.courseId);
                            }
                        }).setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true)
                        .show();
                return true;
            }
        });
        adapter = new MultiTypeAdapter();
        // Each item class gets its own binder: records, the footer StateCode and plain strings.
        adapter.register(CourseRecordEntity.class, courseAdapter);
        adapter.register(StateCode.class, new FooterBinder());
        adapter.register(String.class, new StringItemBinder());
        adapter.setItems(courseRecords);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.destroy();
    }

    @Override
    public void onRefresh() {
        // The count is reset before reloading so it is recomputed from the next result.
        recordCount = 0;
        presenter.refreshCourseRecords();
    }

    @Override
    public void setPresenter(StudyHistoryContract.CoursePresenter coursePresenter) {
        this.presenter = coursePresenter;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void showCourseRecords(CourseRecordsDataBean bean) {
        // Null or empty data leaves the current list, the count and the activity's total
        // untouched.
        if (bean == null || bean.dataList == null || bean.dataList.size() == 0) {
            return;
        }
        // Example: 5 records give a list of 6 items including the footer, and 5 is sent to the
        // activity.
        recordCount = bean.dataList.size();
        courseRecords.clear();
        courseRecords.addAll(bean.dataList);
        // 列表底部的 footer
        courseRecords.add(new StateCode(1021));
        adapter.notifyDataSetChanged();
        // The host must be a StudyHistoryActivity, or the cast throws.
        StudyHistoryActivity activity = (StudyHistoryActivity) getActivity();
        activity.setCourseCount(recordCount);

    }

    @Override
    public void removeCourseRecord(long courseId) {
        int position = -1;
        if (courseRecords != null) {
            // Scans the whole list without stopping, so with duplicate ids the last match is
            // removed; no match leaves everything unchanged.
            for (int i = 0; i < courseRecords.size(); i++) {
                Object object = courseRecords.get(i);
                if (object instanceof CourseRecordEntity && ((CourseRecordEntity) object).courseId == courseId) {
                    position = i;
                }
            }
        }
        if (position != -1) {
            courseRecords.remove(position);
            adapter.notifyItemRemoved(position);
            recordCount--;
            ((StudyHistoryActivity) getActivity()).setCourseCount(recordCount);
            // Size 1 means only the footer is left: one record plus the footer drops to 1 after
            // removal, and the empty view is shown.
            if (courseRecords.size() <= 1) {
                showEmptyView();
            }
        }
    }

    @Override
    public void showDeleteError() {
        ToastUtils.showToast(MainApplication.getInstance(), "删除失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.releaseCoursePresenter();
    }

    @Override
    public void showStatus(int type, int code, @Nullable String tip, @Nullable View.OnClickListener listener) {
        // 10: 网络错误，12: 无数据
        if (type == 10) {
            showNetworkErrorView();
        } else if (type == 12) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // A fragment that is not attached has no child fragment manager, so nothing is shown.
        if (!isAdded()) return;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        BaseErrorFragment fragment = BaseErrorFragment.newInstance(R.layout.layout_error_study_empty);
        fragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty state's button opens a deep link through an ACTION_VIEW intent instead
                // of reloading.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_good_course"));
                startActivity(intent);
            }
        });
        // replace swaps out any status fragment already in the container; commitAllowingStateLoss
        // lets this run even after state is saved, and the change is then lost on restore.
        ft.replace(getContentFrameId(), fragment);
        ft.commitAllowingStateLoss();
    }

    private void showNetworkErrorView() {
        if (!isAdded()) return;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final BaseStatusFragment fragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error);
        fragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry first removes this error fragment, then runs the callback.
                removeFragment(fragment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.destroy();
                    }
                });
            }
        });
        ft.replace(getContentFrameId(), fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * The removal commit is queued, but the callback runs at once with a null view, before the
     * fragment is gone, so callbacks must not use their view argument.
     */
    private void removeFragment(Fragment fragment, View.OnClickListener clickListener) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();

        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }

    @Override
    public int getContentFrameId() {
        return R.id.layout_container;
    }
}
