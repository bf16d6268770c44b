package com.ximalaya.xmlyeducation.pages.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A section title row: the item's text, and on the right the action's title, which runs the
 * action's click listener.
 */
public class TitleBinder extends ItemViewBinder<ActionItem, TitleBinder.TitleHolder> {

    protected Context context;

    public TitleBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TitleHolder(inflater.inflate(R.layout.item_section_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull ActionItem item) {
        bindTitle(holder, item);
    }

    protected void bindTitle(@NonNull TitleHolder holder, @NonNull ActionItem item) {
        holder.titleView.setText(item.text);
        ActionItem.Action action = item.getAction();
        holder.actionView.setVisibility(action != null ? View.VISIBLE : View.GONE);
        holder.actionView.setText(action != null ? action.getTitle() : null);
        holder.actionView.setOnClickListener(action != null ? action.getClickListener() : null);
        holder.itemView.setOnClickListener(item.listener);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public final View titleLayout;
        public final TextView titleView;
        public final TextView actionView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.title_layout);
            titleView = itemView.findViewById(R.id.title_text);
            actionView = itemView.findViewById(R.id.title_action);
        }
    }
}
