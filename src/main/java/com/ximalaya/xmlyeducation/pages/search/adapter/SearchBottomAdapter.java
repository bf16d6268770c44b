/*
 * Binds ActionItem entries into item_search_bottom rows, writing each item's text into a single
 * TextView. Click handling comes from BaseClickAdapter through the super call in bindBottom.
 */
package com.ximalaya.xmlyeducation.pages.search.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;

public class SearchBottomAdapter extends BaseClickAdapter {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBottomHolder(inflater, parent);
    }

    @NonNull
    protected BottomViewHolder createBottomHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_bottom, parent, false);
        return new BottomViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Items must be ActionItem and holders BottomViewHolder, or the casts throw.
        bindBottom((BottomViewHolder) holder, (ActionItem) item);
    }

    protected void bindBottom(@NonNull BottomViewHolder holder, @NonNull ActionItem item) {
        // Runs the base click binding before the text is set.
        super.onBindViewHolder(holder, item);
        holder.actionText.setText(item.text);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView actionText;

        public BottomViewHolder(View itemView) {
            super(itemView);
            actionText = (TextView) itemView.findViewById(R.id.tv_action);
        }
    }
}
