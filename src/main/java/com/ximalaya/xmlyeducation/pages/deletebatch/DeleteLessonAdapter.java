/*
 * Binds DownloadRecord lessons to rows of the item_delete layout. createViewHolder wraps each row
 * in a DeleteItemViewHolder. bindItem casts the item and the holder, and bindLesson then fills the
 * title, duration and size.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.concurrent.TimeUnit;

/**
 * 编辑页面-->课时的适配器
 */
public class DeleteLessonAdapter extends BaseSelectableAdapter {

    public DeleteLessonAdapter(Activity context) {
        super(context);
    }

    protected void bindLesson(DeleteItemViewHolder holder, DownloadRecord record) {
        holder.titleView.setText(record.getTitle());
        // The duration is taken in seconds and written directly after 时长, with no space.
        holder.durationView.setText("时长" + TimeFormatUtils.formatDuration(record.getDuration(), TimeUnit.SECONDS));
        holder.sizeView.setText(TimeFormatUtils.formatSize(record.getTotalSize()));
        // The record is set as the row view's tag, so code that holds only the view can reach the
        // bound record.
        holder.itemView.setTag(record);
    }

    @Override
    protected void bindItem(SelectableViewHolder selectableViewHolder, Object t) {
        DownloadRecord record = (DownloadRecord) t;
        bindLesson((DeleteItemViewHolder) selectableViewHolder, record);
    }

    protected DeleteItemViewHolder createLessonViewHolder(View itemView) {
        return new DeleteItemViewHolder(itemView);
    }

    @Override
    protected SelectableViewHolder createViewHolder(View view) {
        return createLessonViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_delete;
    }
}
