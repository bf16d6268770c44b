/*
 * Binds download records as book rows on the item_mine_download_book layout for the selectable
 * list. createViewHolder wraps each inflated row in a BookDownloadViewHolder. bindItem casts each
 * item to DownloadRecord and fills that holder through bindBook, so every item given to this
 * adapter must be a DownloadRecord.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BookDownloadViewHolder;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.concurrent.TimeUnit;

/**
 * 编辑页面-->书籍的适配器
 */
public class DeleteBookAdapter extends BaseSelectableAdapter {

    public DeleteBookAdapter(Activity context) {
        super(context);
    }

    protected void bindBook(BookDownloadViewHolder holder, DownloadRecord record) {
        // The selection view is made visible on every bind, so each book row shows its check
        // control.
        holder.selectView.setVisibility(View.VISIBLE);
        holder.title.setText(record.getTitle());
        // The duration is read as seconds, and the label is 时长 followed by a space and the
        // formatted value.
        holder.duration.setText("时长 " + TimeFormatUtils.formatDuration(record.getDuration(), TimeUnit.SECONDS));
        holder.size.setText(TimeFormatUtils.formatSize(record.getTotalSize()));
        // Glide loads the cover into the row image and shows the default book image until the load
        // finishes.
        Glide.with(activity).load(record.getCover()).apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(holder.cover);
    }

    @Override
    protected void bindItem(SelectableViewHolder selectableViewHolder, Object t) {
        DownloadRecord record = (DownloadRecord) t;
        bindBook((BookDownloadViewHolder) selectableViewHolder, record);
    }

    protected BookDownloadViewHolder createBookViewHolder(View itemView) {
        return new BookDownloadViewHolder(itemView);
    }

    @Override
    protected SelectableViewHolder createViewHolder(View view) {
        return createBookViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine_download_book;
    }
}
