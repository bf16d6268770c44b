/*
 * A multitype ItemViewBinder that shows a plain String, such as a result count line, in an
 * item_search_count row. It has no click handling and no other state.
 */
package com.ximalaya.xmlyeducation.pages.search.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

import me.drakeet.multitype.ItemViewBinder;

public class SearchCountAdapter extends ItemViewBinder {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCountHolder(inflater, parent);
    }

    @NonNull
    protected CountViewHolder createCountHolder(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_count, parent, false);
        return new CountViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Items registered for this binder must be Strings.
        bindCount((CountViewHolder) holder, (String) item);
    }

    protected void bindCount(@NonNull CountViewHolder holder, @NonNull String count) {
        holder.text.setText(count);
    }

    public class CountViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public CountViewHolder(View itemView) {
            super(itemView);
            // The inflated root view itself is used as the TextView, so the item_search_count
            // layout root must be a TextView.
            text = (TextView) itemView;
        }
    }
}
