/*
 * Renders the placeholder row that the subscription list shows for a SubscribeMoreItem when there
 * are no subscriptions. onCreateViewHolder inflates a fixed layout into a holder that keeps no
 * view references. Binding casts the holder and item and then does nothing, so every such row
 * looks the same.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;

import me.drakeet.multitype.ItemViewBinder;

public class NoSubscribeBinder extends ItemViewBinder {

    private Activity activity;

    public NoSubscribeBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on the adapter registering this binder only for SubscribeMoreItem; any
        // other item type would throw ClassCastException here.
        bindItem((NoSubscribeHolder)holder, (SubscribeMoreItem)item);
    }


    @NonNull
    protected NoSubscribeHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_no_sunscribe, parent, false);
        return new NoSubscribeHolder(itemView);
    }

    protected void bindItem(@NonNull NoSubscribeHolder holder, @NonNull SubscribeMoreItem item){

    }

    public static final class NoSubscribeHolder extends RecyclerView.ViewHolder {

        public NoSubscribeHolder(View itemView) {
            super(itemView);
        }
    }
}
