/*
 * Turns search-history strings into list items: the RecyclerView hooks forward to typed helpers
 * that inflate item_search_history and put the string into its text view. The binding helper first
 * passes the holder and string to BaseClickAdapter's onBindViewHolder. The helpers are protected
 * so SearchRecommendFragment can build items one at a time for its FlowLayout.
 */
package com.ximalaya.xmlyeducation.pages.search.recommend;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class SearchHistoryAdapter extends BaseClickAdapter {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object bean) {
        // Casts hold only when beans are Strings and holders come from onCreateViewHolder.
        bindHistoryItem((HistoryViewHolder) holder, (String) bean);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHistoryViewHolder(inflater, parent);
    }

    @NonNull
    protected HistoryViewHolder createHistoryViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_search_history, parent, false);
        return new HistoryViewHolder(itemView);
    }

    protected void bindHistoryItem(@NonNull HistoryViewHolder holder, @NonNull String bean) {
        super.onBindViewHolder(holder, bean);
        holder.textView.setText(bean);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // Here the text is the child with id tv_content, not the root, so the layout may have
            // other views around it.
            textView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
