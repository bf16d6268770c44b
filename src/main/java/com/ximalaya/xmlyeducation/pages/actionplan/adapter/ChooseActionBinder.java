/*
 * Inflates action rows for a multi-type adapter. A tap on a row is reported to an optional
 * OnItemClickListener, together with the row view and its position.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class ChooseActionBinder extends ItemViewBinder {

    /**
     * Stays null until a setter is called, and clicks are dropped while it is null. Both setters
     * write this same field, so whichever is called last wins.
     */
    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createViewHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected ChooseActionViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View itemView = inflater.inflate(R.layout.item_choose_image_action, root, false);
        return new ChooseActionViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item must be a ChooseActionItem, or the cast throws.
        bindItem((ChooseActionViewHolder) holder, (ChooseActionItem) item);
    }

    protected void bindItem(@NonNull final ChooseActionViewHolder holder, @NonNull ChooseActionItem item) {
        // A new listener is set on every bind, replacing the one from the view's previous use. A
        // recycled row therefore never keeps a stale handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getPosition(holder) is read when the click happens, not when the row was bound.
                    clickListener.onItemClick(holder.itemView, getPosition(holder));
                }
            }
        });
    }

    static class ChooseActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ChooseActionViewHolder(View itemView) {
            super(itemView);

            // Looked up once per holder, so later binds reuse the reference instead of searching
            // the view tree again.
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    public static class ChooseActionItem {

        public int position;
        public int selected;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
