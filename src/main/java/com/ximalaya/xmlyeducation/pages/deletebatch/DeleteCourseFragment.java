/*
 * Course page of the batch-delete screen: it lists the user's course records from the "download"
 * service, cast to DownloadQueue, with edit mode on. updateSelectCount keeps the latest selection
 * and shows its count and summed size. initEmptyView then passes that selection to the queue's
 * startCourses, clears the adapter's selection and goes back through the activity. With no stored
 * selection, or an empty one, initEmptyView does nothing.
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
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 编辑页面-->课程
 */

public class DeleteCourseFragment extends MineDownloadragment<CourseDownloadRecord> {
    private DownloadQueue downloadService;
    private List<CourseDownloadRecord> selectedCourses;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
        setEditMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which comes after onViewCreated has looked up downloadService.
        setupAdapter();
    }

    private void setupAdapter() {
        List<CourseDownloadRecord> records = downloadService.getUserCourseRecords();
        if (records != null && records.size() > 0) {
            createAdapter().setItems(records);
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty result still replaces the adapter's items with an empty list.
            createAdapter().setItems(new ArrayList<CourseDownloadRecord>());
            adapter.notifyDataSetChanged();
        }
        countText.setText("选择要删除的课程");
    }

    @Override
    public BaseSelectableAdapter createAdapter() {
        if (adapter == null) {
            adapter = new DeleteCourseAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void initEmptyView() {
        if (selectedCourses != null && selectedCourses.size() != 0) {
            downloadService.startCourses(selectedCourses.toArray(new CourseDownloadRecord[]{}));
            createAdapter().clearSelection();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateSelectCount(TextView text, List<CourseDownloadRecord> selectedItems) {
        int selectCount = 0;
        int selectSize = 0;
        // The list reference is kept for initEmptyView. A null argument stores null, which makes
        // that method do nothing.
        selectedCourses = selectedItems;
        if (selectedItems != null && selectedItems.size() != 0) {
            selectCount = selectedItems.size();
            for (CourseDownloadRecord item : selectedItems) {
                // totalSize is summed into an int: two courses of 400 and 600 show a count of 2
                // and formatSize(1000).
                selectSize += item.totalSize;
            }
        }
        text.setText(String.format(getString(R.string.text_format_selected), selectCount, TimeFormatUtils.formatSize(selectSize)));
    }
}
