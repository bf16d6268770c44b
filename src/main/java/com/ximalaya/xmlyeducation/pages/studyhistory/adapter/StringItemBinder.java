/*
 * Shows plain String items as hint rows in a multitype list: it inflates item_study_hint and
 * writes the string into its single TextView.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

import me.drakeet.multitype.ItemViewBinder;

public class StringItemBinder extends ItemViewBinder {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object hint) {
        // Any item routed here must be a String and the holder a HintHolder, otherwise the casts
        // throw ClassCastException.
        bindHint((HintHolder) holder, (String) hint);
    }

    @NonNull
    protected HintHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new HintHolder(inflater.inflate(R.layout.item_study_hint, parent, false));
    }

    protected void bindHint(@NonNull HintHolder holder, @NonNull String bindHint) {
        holder.hint.setText(bindHint);
    }


    /**
     * Keeps the hint TextView found once at creation; static, so it holds no reference to the
     * binder.
     */
    static class HintHolder extends RecyclerView.ViewHolder {
        public TextView hint;

        public HintHolder(View itemView) {
            super(itemView);
            hint = itemView.findViewById(R.id.tv_hint);
        }
    }
}
