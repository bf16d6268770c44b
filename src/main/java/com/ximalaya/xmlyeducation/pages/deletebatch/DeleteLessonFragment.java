/*
 * Lesson page of the batch-delete screen for one course id. newInstance stores the id in the
 * fragment arguments. onViewCreated reads it back, looks up the "download" service and turns on
 * edit mode, and onResume loads that course's lessons into the selectable list. updateSelectCount
 * records the current selection and shows its count and total size. initEmptyView groups the
 * recorded lessons, calls stopAll on the group, clears the selection and goes back.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.minedownload.MineDownloadragment;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 编辑页面-->课时
 */

public class DeleteLessonFragment extends MineDownloadragment<DownloadRecord> {
    private DownloadQueue downloadService;
    private List<DownloadRecord> selectedLessons;
    /**
     * Stays -1 when no arguments are set; the activity also passes -1 when its intent has no
     * courseId.
     */
    private long courseId = -1;

    public static DeleteLessonFragment newInstance(long courseId) {
        DeleteLessonFragment fragment = new DeleteLessonFragment();
        Bundle bundle = new Bundle();
        // The framework restores fragment arguments when it recreates the fragment, so the id
        // survives recreation.
        bundle.putLong("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
        setEditMode(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Set here in onViewCreated, which runs before onResume, so setupAdapter queries with
            // this id.
            courseId = bundle.getLong("courseId");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAdapter();
    }

    private void setupAdapter() {
        // The lessons are queried by courseId, so a -1 id is passed straight to getAllLessons.
        List<DownloadRecord> records = downloadService.getAllLessons(courseId);
        if (records != null && records.size() > 0) {
            createAdapter().setItems(records);
            adapter.notifyDataSetChanged();
        } else {
            createAdapter().setItems(new ArrayList<DownloadRecord>());
            adapter.notifyDataSetChanged();
        }
        countText.setText("选择要删除的课时");
    }

    @Override
    public BaseSelectableAdapter createAdapter() {
        if (adapter == null) {
            adapter = new DeleteLessonAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void initEmptyView() {
        // Does nothing until updateSelectCount has stored a non-empty list.
        if (selectedLessons != null && selectedLessons.size() != 0) {
            downloadService.createGroup(selectedLessons.toArray(new DownloadRecord[]{})).stopAll();
            createAdapter().clearSelection();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateSelectCount(TextView text, List<DownloadRecord> selectedItems) {
        int selectCount = 0;
        int selectSize = 0;
        selectedLessons = selectedItems;
        if (selectedItems != null && selectedItems.size() != 0) {
            selectCount = selectedItems.size();
            for (DownloadRecord item : selectedItems) {
                // For example, three lessons of 100, 200 and 300 give a count of 3 and
                // formatSize(600).
                selectSize += item.getTotalSize();
            }
        }
        text.setText(String.format(getString(R.string.text_format_selected), selectCount, TimeFormatUtils.formatSize(selectSize)));
    }
}
