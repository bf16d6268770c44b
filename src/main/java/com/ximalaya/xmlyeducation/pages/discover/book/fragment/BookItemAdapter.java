/*
 * Binds book entries to list rows: onCreateViewHolder inflates the book item layout into a
 * BookItemViewHolder that looks up its child views once, and onBindViewHolder casts the holder and
 * item and fills them in bindBook. The activity given to the constructor is the Glide context for
 * loading each cover image, and the hosting list sends only BookBean items to this adapter.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

import java.util.concurrent.TimeUnit;

public class BookItemAdapter extends BaseClickAdapter {

    public BookItemAdapter(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        // Both casts assume the adapter is registered only for BookBean items and only ever gets
        // holders it created, otherwise a ClassCastException is thrown.
        bindBook((BookItemViewHolder) viewHolder, (BookBean) o);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    /**
     * Subclasses can override this to inflate a different row layout while reusing bindBook, as
     * long as the layout still has the ids the holder looks up.
     */
    @NonNull
    protected BookItemViewHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent){
        View itemView = inflater.inflate(R.layout.item_find_book_list, parent, false);
                return new BookItemViewHolder(itemView);
    }

    protected void bindBook(@NonNull BookItemViewHolder holder, @NonNull BookBean item){
        // Runs the base adapter's binding for this item before the book fields are filled.
        super.onBindViewHolder(holder, item);
        // Both branches set visibility because rows are recycled; a badge left visible by a new
        // book would otherwise show on an old one. Only isNew == 1 shows it.
        if (item.isNew == 1){
            holder.statusBadge.setVisibility(View.VISIBLE);
        }else{
            holder.statusBadge.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);

        // A null or empty subtitle hides the view entirely, so the row takes no space for it.
        if (!TextUtils.isEmpty(item.subTitle)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(item.subTitle);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        holder.lecturer.setText(item.lecturer+" 领读");
        // The duration field is read as seconds and passed to TimeFormatUtils for display.
        holder.duration.setText("时长 " +TimeFormatUtils.formatDuration(item.duration, TimeUnit.SECONDS));
        // The placeholder shows until the cover loads, and the load is tied to the activity's
        // lifecycle.
        Glide.with(activity)
                .load(item.midCover)
                .apply(RequestOptions.placeholderOf(R.mipmap.booklist_small_backimg))
                .into(holder.cover);
    }

    /**
     * Finds every child view once in the constructor so binding does no view lookups.
     */
    public static class BookItemViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ImageView cover;
        @NonNull
        public TextView title;

        public TextView subTitle;
        public TextView lecturer;
        public TextView duration;
        public View divider;
        public ImageView statusBadge;

        public BookItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            lecturer = itemView.findViewById(R.id.tv_lecturer_intro);
            duration = itemView.findViewById(R.id.tv_duration);
            divider = itemView.findViewById(R.id.divider_bottom);
            statusBadge = itemView.findViewById(R.id.tv_status);
        }
    }
}
