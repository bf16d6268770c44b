/*
 * Shows chosen images as rows, each loaded by Glide from a String source. Taps on the image and on
 * its close button go to a ChooseImageListener, together with the row's position. The Context
 * given to the constructor is kept and used for every Glide load. The listener is optional and can
 * be set through either setter; both write the same field.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class ChooseImageBinder extends ItemViewBinder {

    @NonNull
    private final Context context;

    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Null until set; while it is null, both click handlers do nothing.
     */
    private ChooseImageListener listener;

    public interface ChooseImageListener {

        void onImageClicked(int position);

        void onImageRemoved(int position);

        /**
         * A no-op implementation that can be passed instead of null when the caller ignores both
         * events.
         */
        class EmptyChooseImageListener implements ChooseImageListener {

            @Override
            public void onImageClicked(int position) {
            }

            @Override
            public void onImageRemoved(int position) {
            }
        }
    }

    public ChooseImageBinder(Context context) {
        this.context = context;
    }

    public void setImageListener(ChooseImageListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createViewHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected ChooseImageViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        final View itemView = inflater.inflate(R.layout.item_choose_image, root, false);
        return new ChooseImageViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item is the image source string handed to Glide's load(), so any other item type
        // fails the cast.
        bindImage((ChooseImageViewHolder) holder, (String) item);
    }

    protected void bindImage(@NonNull final ChooseImageViewHolder holder, @NonNull String item) {
        // Both click handlers read the holder's current position at tap time, so rows shifted
        // by earlier removals report where they are now.
        // Loading into the same ImageView again makes Glide drop the request left over from the
        // view's previous row.
        Glide.with(getContext()).load(item).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClicked(getPosition(holder));
                }
            }
        });

        // Tapping the close view calls onImageRemoved, not onImageClicked. The close view is
        // itself clickable, so it takes the tap and the row handler does not run as well.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageRemoved(getPosition(holder));
                }
            }
        });
    }

    static class ChooseImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView closeView;

        public ChooseImageViewHolder(View itemView) {
            super(itemView);

            // Both views must exist in the inflated layout; otherwise findViewById returns null
            // and binding fails when it sets a listener.
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }

    public void setListener(ChooseImageListener listener) {
        this.listener = listener;
    }
}
