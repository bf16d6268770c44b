/*
 * Binds ActionItem rows into a category row layout for a multi-type RecyclerView adapter.
 * onCreateViewHolder inflates the row, and the holder looks up its title and divider views once.
 * onBindViewHolder casts the item, shows its text and hides the divider on the first row.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class CategoryBinder extends ItemViewBinder {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Delegates to createViewHolder so a subclass can change the inflated layout while the
        // adapter still receives a plain ViewHolder.
        return createViewHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected CategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        // attachToRoot is false because the RecyclerView attaches the row itself; root still
        // supplies the layout params.
        final View itemView = inflater.inflate(R.layout.item_user_stage_category, root, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts assume the adapter registered this binder for ActionItem, so any other item
        // type throws ClassCastException here.
        bindCategory((CategoryViewHolder) holder, (ActionItem) item);
    }

    protected void bindCategory(@NonNull CategoryViewHolder holder, @NonNull ActionItem item) {
        // Only the row where getPosition(holder) equals 0 hides its divider. Both branches are set because
        // recycled holders keep their last visibility.
        if (getPosition(holder) == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(item.text);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View dividerView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            // The title id comes from the play SDK's R class and the divider id from the app's R
            // class. Both must exist in the inflated layout, or findViewById returns null.
            titleView = (TextView) itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }
}
