/*
 * Creates and fills book-history rows: it inflates item_studyhistory_book into a BookHolder and
 * binds a BookRecordEntity's cover, title, subtitle and rounded progress label.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class BookItemBinder extends BaseClickAdapter {

    private Activity activity;

    public BookItemBinder(Activity activity){
        this.activity = activity;
    }

    @NonNull
    protected BookHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studyhistory_book, parent, false));
    }

    /**
     * Runs the base adapter's binding first, then loads the cover through Glide with a default
     * book image as placeholder.
     */
    protected void bindBook(@NonNull BookHolder holder, @NonNull BookRecordEntity borrowBookRecord) {
        super.onBindViewHolder(holder, borrowBookRecord);
        Glide.with(activity).load(borrowBookRecord.cover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(holder.cover);
        holder.title.setText(borrowBookRecord.title);
        holder.subTitle.setText(borrowBookRecord.subTitle);

        // Rounds progress to a whole percent before choosing the label: 99.6 rounds to 100 and
        // shows the finished label, 0.4 rounds to 0 and shows the not-studied label, 37.2 shows
        // the in-progress label with 37%.
        long percentProgress = Math.round(borrowBookRecord.progress);
        if (percentProgress >= 100) {
            holder.progress.setText("已学完");

        } else if (percentProgress <= 0) {
            holder.progress.setText("未学习");

        } else {
            holder.progress.setText(String.format("已学习 %d%%", percentProgress));
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Casts are unchecked; any item that is not a BookRecordEntity throws ClassCastException
        // here.
        bindBook((BookHolder) holder, (BookRecordEntity) item);
    }
}
