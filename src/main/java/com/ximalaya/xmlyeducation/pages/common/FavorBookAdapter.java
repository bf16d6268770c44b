/*
 * Binds favorited books into rows of the shared favor row layout for a list adapter that
 * dispatches rows by item type. The list adapter calls onCreateViewHolder, which inflates the row
 * and caches the row Resources, and then onBindViewHolder, which casts the item to a book and
 * fills the title, duration, progress and status views. Binding reads the cached resources, so a
 * holder must be created before any bind. The title color depends on whether the book id equals
 * the playing-book id, which starts at -1.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

import java.util.concurrent.TimeUnit;

public class FavorBookAdapter extends BaseClickAdapter {
    private Activity activity;

    /**
     * Compared with each book id in bindBook to pick the title color; -1 is the starting value.
     */
    private long playingBookId = -1;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object value) {
        // The cast assumes the list adapter routes only BookBean items and BookViewHolder holders
        // here; any other type throws ClassCastException.
        bindBook((BookViewHolder) holder, (BookBean) value);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return createHolder(inflater, viewGroup);
    }

    public FavorBookAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Keyed by book id; a book whose id maps to any value other than -1 gets its status view
     * shown, and while the array is null every status view is hidden.
     */
    private LongSparseArray<Integer> favorIds;
    private Resources resources;

    @NonNull
    protected BookViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.item_favor, viewGroup, false);
        // Kept from the most recently inflated row and read by bindBook for title colors, so
        // binding depends on a holder having been created first.
        resources = view.getResources();
        return new BookViewHolder(view);
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView titleView;
        public TextView durationView;
        public TextView progressView;
        public TextView statusView;


        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            progressView = itemView.findViewById(R.id.tv_study_progress);
            statusView = itemView.findViewById(R.id.tv_download_status);
        }
    }

    protected void bindBook(@NonNull BookViewHolder holder, @NonNull BookBean bookBean) {
        super.onBindViewHolder(holder, bookBean);
        if (bookBean == null) {
            return;
        }
        bindCommon(holder);
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous book's state.
        if (favorIds != null && favorIds.get(bookBean.bookId, -1) != -1) {
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        // A zero or negative duration hides the view instead of showing an empty label; the value
        // is formatted as seconds, so 125 is passed to TimeFormatUtils as a 125-second span.
        if (bookBean.duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText("时长" + TimeFormatUtils.formatDuration(bookBean.duration, TimeUnit.SECONDS));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        if (playingBookId == bookBean.bookId) {
            holder.titleView.setTextColor(resources.getColor(R.color.color_25B4FE));
        } else {
            holder.titleView.setTextColor(resources.getColor(R.color.color_333333));
        }
        // Progress is rounded to a whole percent: 99.6 becomes 100 and shows the finished label,
        // 0.4 becomes 0 and shows nothing, and 42.5 becomes 43 and shows the learned-43% label;
        // values above 100 also take the percentage branch.
        int progress = (int) Math.round(bookBean.progress);
        if (progress == 100) {
            holder.progressView.setText("已学完");
        } else {
            if (progress < 1) {
                holder.progressView.setText("");
            } else {
                holder.progressView.setText(String.format("已学习%d%%", progress));
            }
        }
        holder.titleView.setText(bookBean.title);
    }
}
