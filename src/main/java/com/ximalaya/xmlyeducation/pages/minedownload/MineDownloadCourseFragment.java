/*
 * Lists the user's downloaded courses in the My Downloads tab. onResume reloads the records
 * synchronously from the download service. It then either shows an empty-state child fragment with
 * a zero count or hands the records straight to the adapter. When the tab becomes visible it
 * records the page start with its source page, and the batch button opens the batch-delete screen
 * with type 101.
 */
package com.ximalaya.xmlyeducation.pages.minedownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.CourseDownloadViewBinder;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class MineDownloadCourseFragment extends BaseTabFragment implements View.OnClickListener {

    private TextView countText;
    private TextView batchOperateView;
    private DownloadQueue downloadService;

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    @Override
    public void setUserVisibleHint(boolean isVideo) {
        super.setUserVisibleHint(isVideo);
        // Only a change to visible records anything.
        if(isVideo){
            String from=null;
            Bundle arg = getArguments();
            if (arg != null) {
                from = SimpleTrackHelper.Companion.getFromPageFromBundle(arg);
            }
            // A missing bundle or source becomes an empty string, so a visit is recorded even
            // without a source page.
            from=from==null?"":from;
            SimpleTrackHelper.Companion.getInstance().recordStartDownloadPage("download_course", from);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_download_tab, container, false);
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = view.findViewById(R.id.tv_count);
        batchOperateView = view.findViewById(R.id.tv_batch_operate);
        recyclerView = view.findViewById(R.id.rv_target);
        adapter = new MultiTypeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance()));
        recyclerView.setAdapter(adapter);
        // CourseDownloadRecord is the only registered type, matching the list from
        // getUserCourseRecords.
        adapter.register(CourseDownloadRecord.class, new CourseDownloadViewBinder(getActivity()));
        batchOperateView.setOnClickListener(this);
        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes changes from the batch-delete screen show up on return.
        initEmptyView();
    }

    private void initEmptyView() {
        List<CourseDownloadRecord> courseRecords = downloadService.getUserCourseRecords();
        // null and empty are handled alike, and the adapter is cleared so no old rows stay beside
        // the empty-state view.
        if (null == courseRecords || courseRecords.size() <= 0) {
            showEmptyState();
            countText.setText("全部" + " 0 个课程");
            adapter.setItems(new ArrayList());
            adapter.notifyDataSetChanged();
        } else {
            countText.setText("全部 " + courseRecords.size() + " 个课程");
            adapter.setItems(courseRecords);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_batch_operate:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
                // Sends 101 where the book tab sends 103, so the receiving screen gets a different
                // type per tab.
                intent.putExtra("type", 101);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Swaps the content frame for the no-courses status layout, allowing state loss so a commit
     * after state is saved does not throw.
     */
    public void showEmptyState() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseStatusFragment fragment = BaseStatusFragment.newInstance(R.layout.fragment_error_download_course_none);
        transaction.replace(getContentFrameId(), fragment);
        transaction.commitAllowingStateLoss();
    }

}
