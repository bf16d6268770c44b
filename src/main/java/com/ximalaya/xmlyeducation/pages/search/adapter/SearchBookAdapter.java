/*
 * Binds SearchBookBean items into item_search_book rows. The title gets the keyword highlighted,
 * the subtitle shows an optional snippet from searchContext, the duration is shown, and the cover
 * is loaded with Glide. The keyword used is whatever setKeyword last stored in BaseSearchAdapter.
 */
package com.ximalaya.xmlyeducation.pages.search.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.search.SearchBookBean;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import java.util.concurrent.TimeUnit;

public class SearchBookAdapter extends BaseSearchAdapter {

    /**
     * Used to build the highlight spans and as the Glide owner, which ties image loads to this
     * activity's lifecycle.
     */
    private Activity activity;

    public SearchBookAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBookHolder(inflater, parent);
    }

    @NonNull
    protected BookViewHolder createBookHolder(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_book, parent, false);
        return new BookViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Every item bound here must be a SearchBookBean, and every holder a BookViewHolder, or
        // the casts throw.
        bindBook((BookViewHolder) holder, (SearchBookBean) item);
    }

    protected void bindBook(@NonNull BookViewHolder holder, @NonNull SearchBookBean book) {
        // Lets BaseClickAdapter do its own binding for the row before the book fields are filled.
        super.onBindViewHolder(holder, book);
        holder.title.setText(AppHelper.highlightKeyword(activity, keyword, new SpannableStringBuilder(book.title)));
        // Visibility is set in both branches because a recycled holder keeps the visibility from
        // its last row.
        if (!TextUtils.isEmpty(book.searchContext)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(AppHelper.buildKeywordSnippet(activity, keyword, book.searchContext));
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // book.duration is read as seconds and formatted after a fixed prefix.
        holder.duration.setText("时长 " + TimeFormatUtils.formatDuration(book.duration, TimeUnit.SECONDS));
        // The placeholder colour fills the cover until the midCover image loads.
        Glide.with(activity)
                .load(book.midCover)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9))
                .into(holder.cover);
    }

    /**
     * Looks up the row's child views once at inflation, so binding does not search the view tree
     * again.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ImageView cover;
        @NonNull
        public TextView title;
        /**
         * 与title成对出现，可以隐藏
         */
        public TextView subTitle;
        public TextView duration;
        public View divider;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            divider = itemView.findViewById(R.id.divider_bottom);
        }
    }
}
