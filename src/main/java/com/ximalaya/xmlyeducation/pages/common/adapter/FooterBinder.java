package com.ximalaya.xmlyeducation.pages.common.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The list's last row: loading (code 1010 or 1011), no more data (1021) or load failed (1001).
 */
public class FooterBinder extends ItemViewBinder<StateCode, FooterBinder.FooterHolder> {

    @NonNull
    @Override
    protected FooterHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new FooterHolder(inflater.inflate(R.layout.item_load_more_footer, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull FooterHolder holder, @NonNull StateCode item) {
        boolean loading = item.getCode() == 1010 || item.getCode() == 1011;
        holder.progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            holder.textView.setText(R.string.footer_loading);
        } else if (item.getCode() == 1021) {
            holder.textView.setText(R.string.footer_no_more);
        } else {
            holder.textView.setText(R.string.footer_load_failed);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final View progressView;
        final TextView textView;

        FooterHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.footer_progress);
            textView = itemView.findViewById(R.id.footer_text);
        }
    }
}
