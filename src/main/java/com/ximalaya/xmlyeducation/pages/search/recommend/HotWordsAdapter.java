/*
 * Turns plain strings into hot-word list items: onCreateViewHolder and onBindViewHolder hand off
 * to typed helpers that inflate item_search_hot_recommend and set the string as its text. The
 * binding helper first passes the holder and string to BaseClickAdapter's own onBindViewHolder.
 * Both helpers are protected, so SearchRecommendFragment in this package can build single items
 * for a FlowLayout without a RecyclerView.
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

public class HotWordsAdapter extends BaseClickAdapter {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object bean) {
        // The casts assume every bean is a String and every holder came from onCreateViewHolder;
        // anything else throws ClassCastException.
        bindHotItem((HotViewHolder) holder, (String) bean);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHotViewHolder(inflater, parent);
    }

    @NonNull
    protected HotViewHolder createHotViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_search_hot_recommend, parent, false);
        return new HotViewHolder(itemView);
    }

    protected void bindHotItem(@NonNull HotViewHolder holder, @NonNull String bean) {
        super.onBindViewHolder(holder, bean);
        holder.textView.setText(bean);
    }

    static class HotViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public HotViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is cast, so the layout's root element must be a TextView.
            textView = (TextView) itemView;
        }
    }

}
