/*
 * Binds favorited lessons into the favor row layout and marks the lesson that matches the current
 * playing-lesson id with a different play icon and title color. The hosting screen sets that id
 * through setPlayingLessonId and then refreshes the list, and each bind compares the lesson id
 * against it. Row Resources are cached when a holder is created and used for colors during
 * binding, so creation must come first.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

import java.util.concurrent.TimeUnit;

public class LessonAdapter extends BaseClickAdapter {
    private Activity activity;

    /**
     * -1 until setPlayingLessonId is called; it is only compared with lesson ids.
     */
    private long playingLessonId = -1;

    public LessonAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the id; rows already on screen keep their old highlight until the list adapter
     * binds them again.
     */
    public void setPlayingLessonId(long playingLessonId) {
        this.playingLessonId = playingLessonId;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object value) {
        // The cast assumes only LessonBean items and LessonViewHolder holders are routed here; any
        // other type throws ClassCastException.
        bindLesson((LessonViewHolder) holder, (LessonBean) value);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return createHolder(inflater, viewGroup);
    }

    private Resources resources;

    @NonNull
    protected LessonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // Uses the same row layout as the book adapter, so both row kinds find the same view ids.
        View view = inflater.inflate(R.layout.item_favor, viewGroup, false);
        resources = view.getResources();
        return new LessonViewHolder(view);
    }

    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        private ImageView playIcon;
        @NonNull
        private TextView titleView;
        public TextView durationView;
        public TextView progressView;
        public TextView statusIcon;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.tv_ic_play);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            progressView = itemView.findViewById(R.id.tv_study_progress);
            statusIcon = itemView.findViewById(R.id.tv_download_status);
        }
    }

    protected void bindLesson(@NonNull LessonViewHolder holder, @NonNull LessonBean lesson) {
        super.onBindViewHolder(holder, lesson);
        if (lesson == null) {
            return;
        }
        bindCommon(holder);
        // A zero or negative duration hides the view; positive values are formatted as seconds,
        // for example 90 as a 90-second span.
        if (lesson.duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText("时长" + TimeFormatUtils.formatDuration(lesson.duration, TimeUnit.SECONDS));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // The matching lesson gets the accent title color and the audio icon, and every other row
        // is reset to the default color and play icon, which recycled holders need. Glide is given
        // the application instance, so these image loads follow the application's lifecycle, not a
        // screen's.
        if (playingLessonId == lesson.lessonId) {
            Glide.with(MainApplication.getInstance()).load(R.drawable.icon_like_audio).into(holder.playIcon);
            holder.titleView.setTextColor(resources.getColor(R.color.main_c1));
        } else {
            holder.titleView.setTextColor(resources.getColor(R.color.color_333333));
            Glide.with(MainApplication.getInstance()).load(R.drawable.icon_learn_play_line_color333333).into(holder.playIcon);
        }
        // Rounded to a whole percent: 100 shows the finished label, anything below 1 after
        // rounding, such as 0.3, clears the text, and 57.8 shows the learned-58% label.
        int progress = (int) Math.round(lesson.progress);
        if (progress == 100) {
            holder.progressView.setText("已学完");
        } else {
            if (progress < 1) {
                holder.progressView.setText("");
            } else {
                holder.progressView.setText(String.format("已学习%d%%", progress));
            }
        }
        holder.titleView.setText(lesson.title);
    }
}
