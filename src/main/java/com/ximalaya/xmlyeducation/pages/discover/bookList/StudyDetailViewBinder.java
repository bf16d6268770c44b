/*
 * Binds a StudyDetailBean to the layout_study_detail row of a multitype RecyclerView list: title,
 * intro, a Glide-loaded cover, and a subscribe button whose background, label and icon follow
 * subRel. The binder is itself the button's click listener and passes clicks on layout_subscribe
 * to the SubscribeClickListener given at construction. The row only changes its look when it is
 * bound again after subRel changes.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.studyList.StudyDetailBean;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

/**
 * Study detail view binder
 */

public class StudyDetailViewBinder extends me.drakeet.multitype.ItemViewBinder implements View.OnClickListener {
    private Activity activity;
    private SubscribeClickListener listener;

    public StudyDetailViewBinder(Activity activity, SubscribeClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts require this binder to be registered only for StudyDetailBean items; any other
        // item type throws ClassCastException here.
        bindStudyDetail((StudyDetailViewHolder) holder, (StudyDetailBean) item);
    }

    protected void bindStudyDetail(@NonNull StudyDetailViewHolder holder, @NonNull StudyDetailBean study) {
        holder.name.setText(study.title);
        holder.intro.setText(study.intro);
        // Glide.with(activity) ties the image request to the activity's lifecycle; the placeholder
        // colour shows until the cover arrives.
        Glide.with(activity).load(study.rectCover)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E4))
                .into(holder.cover);

        Resources resources = activity.getResources();
        // Exactly one of the two looks is applied on every bind, so a recycled holder never keeps
        // the previous row's state.
        if (study.subRel) { // Subscribed
            holder.subscribeButton.setBackground(resources.getDrawable(R.drawable.drawable_radius_bfc0c1));
            holder.operation.setText("已订阅");
            holder.subIcon.setVisibility(View.GONE);
        } else {    // Not subscribed
            holder.subscribeButton.setBackground(resources.getDrawable(R.drawable.drawable_radius100_0084ff));
            holder.operation.setText("一键订阅");
            holder.subIcon.setVisibility(View.VISIBLE);
        }

        // One binder instance serves every row; onClick tells clicks apart by view id only.
        holder.subscribeButton.setOnClickListener(this);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected StudyDetailViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = inflater.inflate(R.layout.layout_study_detail, parent, false);
        return new StudyDetailViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only layout_subscribe is handled; clicks from any other view id are ignored.
        switch (vid) {
            case R.id.layout_subscribe:
                listener.onSubscribeClick();
                break;
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no findViewById
     * calls.
     */
    public static final class StudyDetailViewHolder extends RecyclerView.ViewHolder {
        public ShapedImageView cover;
        public TextView name;
        public TextView intro;
        public TextView operation;
        public ImageView subIcon;
        public LinearLayout subscribeButton;

        public StudyDetailViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            intro = itemView.findViewById(R.id.tv_intro);
            operation = itemView.findViewById(R.id.tv_operation);
            subIcon = itemView.findViewById(R.id.tv_ic_sub);
            subscribeButton = itemView.findViewById(R.id.layout_subscribe);
        }
    }
}
