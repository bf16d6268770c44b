/*
 * Book page of the batch-delete screen: it lists completed download records with edit mode on and
 * shows the selected count and total size. onViewCreated looks up the "download" service, and
 * onResume reloads the list. updateSelectCount stores the current selection, and initEmptyView
 * acts on that stored list, so it does nothing until a non-empty selection has been reported.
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
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 编辑页面-->书籍
 */

public class DeleteBookFragment extends MineDownloadragment<DownloadRecord> {
    private DownloadRecordManager downloadService;
    private List<DownloadRecord> selectedBooks;

    @Override
    public BaseSelectableAdapter createAdapter() {
        // Created once and reused, so the adapter field and createAdapter() refer to the same
        // object.
        if (adapter == null) {
            adapter = new DeleteBookAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void initEmptyView() {
        if (selectedBooks != null && selectedBooks.size() > 0) {
            // The stored records are wrapped in one group and stopAll is called on it. The
            // selection is then cleared and the activity goes back.
            downloadService.createGroup(selectedBooks.toArray(new DownloadRecord[]{})).stopAll();
            createAdapter().clearSelection();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadService = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        setEditMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the page resumes, which is after
        // onViewCreated has set downloadService.
        setupAdapter();
    }

    private void setupAdapter() {
        List<DownloadRecord> records = downloadService.queryCompletedRecords();
        if (records != null && records.size() > 0) {
            createAdapter().setItems(records);
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty query still resets the adapter to an empty list, so rows from an
            // earlier load are not kept.
            createAdapter().setItems(new ArrayList<DownloadRecord>());
            adapter.notifyDataSetChanged();
        }
        countText.setText("选择要删除的书籍");
    }

    @Override
    public void updateSelectCount(TextView text, List<DownloadRecord> selectedItems) {
        int selectCount = 0, selectSize = 0;
        selectedBooks = selectedItems;
        if (selectedItems != null && selectedItems.size() != 0) {
            selectCount = selectedItems.size();
            for (DownloadRecord item : selectedItems) {
                // Sizes are summed as an int: records of 1000 and 2500 give a count of 2 and a
                // total of 3500 for formatSize.
                selectSize += item.getTotalSize();
            }
        }
        text.setText(String.format(getString(R.string.text_format_selected), selectCount, TimeFormatUtils.formatSize(selectSize)));
    }
}
