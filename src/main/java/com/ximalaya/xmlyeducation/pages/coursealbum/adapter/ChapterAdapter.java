/*
 * Binds chapter header rows in a MultiType RecyclerView list. onCreateViewHolder inflates
 * item_chapter into a ChapterViewHolder, and onBindViewHolder casts the item to ChapterBean and
 * shows its name. The top divider is hidden only for the row at adapter position 0, so the first
 * chapter has no line above it.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;

import me.drakeet.multitype.ItemViewBinder;

public class ChapterAdapter extends ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The cast assumes this binder is registered only for ChapterBean items; any other item
        // type would throw ClassCastException here.
        bindChapter((ChapterViewHolder) holder, (ChapterBean) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ChapterViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_chapter, parent, false);
        return new ChapterViewHolder(itemView);
    }

    protected void bindChapter(@NonNull ChapterViewHolder viewHolder, @NonNull ChapterBean chapter) {
        // Both branches are needed because holders are recycled: a holder last shown at position 0
        // still carries INVISIBLE and must be reset. INVISIBLE, unlike GONE, keeps the divider's
        // space, so the first row keeps the same height.
        if (getPosition(viewHolder) == 0) {
            viewHolder.topDivider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.topDivider.setVisibility(View.VISIBLE);
        }
        viewHolder.nameText.setText(chapter.name);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public View bottomDivider;
        public View topDivider;

        /**
         * Views are looked up once per holder so that binding does no findViewById calls.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            topDivider = itemView.findViewById(R.id.v_top_divider);
            bottomDivider = itemView.findViewById(R.id.v_bottom_divider);
        }
    }
}
