/*
 * Binds course items into rows of a clickable RecyclerView adapter, filling cover, title,
 * subtitle, episode count, lecturer line, a new badge and a media-type icon. onCreateViewHolder
 * inflates one row layout into a CourseViewHolder that looks up its child views once.
 * onBindViewHolder casts holder and item and hands them to bindCourse, which lets the base class
 * bind first and then sets each view. Images load through Glide bound to the activity given to the
 * constructor.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

/**
 * Binds CourseBean items into item_good_course rows. The cast in onBindViewHolder relies on this
 * adapter being registered only for CourseBean.
 */
public class InnerCourseAdapter extends BaseClickAdapter {
    /**
     * Glide requests are started with this activity, so they follow its lifecycle.
     */
    private Activity activity;

    @Override
    protected void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
        bindCourse((CourseViewHolder) holder, (CourseBean) data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCourseHolder(inflater, parent);
    }

    public InnerCourseAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Protected so a subclass can supply a different row; the parent is passed for layout params
     * but attachToRoot is false, since RecyclerView adds the view itself.
     */
    protected CourseViewHolder createCourseHolder(@NonNull LayoutInflater inflater,
                                            @NonNull ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_good_course, viewGroup, false);
        return new CourseViewHolder(itemView);
    }

    protected void bindCourse(@NonNull CourseViewHolder holder,
                             @NonNull CourseBean course) {
        // Lets BaseClickAdapter do its own binding before the course-specific views are set.
        super.onBindViewHolder(holder, course);

        // mediaType 1, 2 and 3 each load an icon. Any other value clears mediaIcon.
        if(course.mediaType == 1) {
            Glide.with(activity).load(R.drawable.icon_sound_sub).into(holder.mediaIcon);
        } else if(course.mediaType == 2) {
            Glide.with(activity).load(R.drawable.icon_video_sub).into(holder.mediaIcon);
        } else if(course.mediaType == 3) {
            Glide.with(activity).load(R.drawable.icon_live_sub).into(holder.mediaIcon);
        } else {
            // Clearing matters because rows are recycled: without it a reused row would keep the
            // previous course's icon.
            Glide.with(activity).clear(holder.mediaIcon);
        }

        if(!TextUtils.isEmpty(course.subTitle)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(course.subTitle);
        } else {
            // GONE rather than INVISIBLE, so the row gives up the space of an absent subtitle;
            // null and empty both count as absent.
            holder.subTitle.setVisibility(View.GONE);
        }

        // Equal counts show the total number of episodes; otherwise the text reads updated up to
        // updateCount, e.g. totalCount 20 and updateCount 12 gives the updated-to-12 text.
        if(course.totalCount == course.updateCount) {
            holder.updateCount.setText("共" + course.updateCount + "集");
        } else {
            holder.updateCount.setText("更新至" + course.updateCount + "集");
        }

        // Only isNew 1 shows the badge; every other value hides it, which also resets recycled
        // rows.
        if(course.isNew == 1) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
        holder.title.setText(course.title);
        // The intro follows the lecturer after a separator only when it is non-null and non-empty;
        // a lecturer with an empty intro shows the lecturer alone.
        holder.lecturer.setText(course.lecturer +
                (course.lecturerIntro == null || course.lecturerIntro.isEmpty() ?
                        "" : " | "+ course.lecturerIntro));
        Glide.with(activity).load(course.smallCover).into(holder.cover);
    }

    /**
     * Looks up the row's child views once per holder so binding does no repeated searches.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title, subTitle, updateCount, lecturer;
        public ImageView newBadge;
        public ImageView mediaIcon;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            newBadge = itemView.findViewById(R.id.tv_status);
            updateCount = itemView.findViewById(R.id.tv_update_count);
            lecturer = itemView.findViewById(R.id.tv_lecturer_intro);
            mediaIcon = itemView.findViewById(R.id.icon_sound);
        }
    }

}
