/*
 * Creates and fills course-history rows: inflates item_studyhistory_course into a CourseHolder and
 * binds a CourseRecordEntity's title, last-played text, progress label, cover, media icon and a
 * click handler that opens the course through a view intent.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class CourseItemBinder extends BaseClickAdapter {

    private Activity activity;

    public CourseItemBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected CourseHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CourseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studyhistory_course, parent, false));
    }

    protected void bindCourse(@NonNull CourseHolder holder, @NonNull final CourseRecordEntity courseRecord) {
        super.onBindViewHolder(holder, courseRecord);
        holder.title.setText(courseRecord.title);
        // subTitle shows the last played item, and is cleared when none exists.
        if (courseRecord != null && courseRecord.lastPlay != null) {
            holder.subTitle.setText("上次播放：" + courseRecord.lastPlay.title);
        } else {
            holder.subTitle.setText("");
        }

        // Same rounding rule as books: e.g. 0.6 rounds to 1 and shows the in-progress label with
        // 1%, while 100.2 rounds to 100 and shows the finished label.
        long percentProgress = Math.round(courseRecord.progress);
        if (percentProgress >= 100) {
            holder.bottom.setText("已学完");

        } else if (percentProgress <= 0) {
            holder.bottom.setText("未学习");

        } else {
            holder.bottom.setText(String.format("已学习 %d%%", percentProgress));
        }

        Glide.with(activity).load(courseRecord.cover).into(holder.cover);
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row opens the course it currently shows. The intent carries courseId and a
        // fixed title extra, and is started only while the activity reference is non-null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("bily://course_album"));
                intent.putExtra("courseId", courseRecord.courseId);
                intent.putExtra("title", "学习记录");
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });

        // mediaType 2 gets the video icon; every other value gets the sound icon. The icon is set
        // on each bind, so a recycled row never keeps the previous item's icon.
        if (courseRecord.mediaType == 2) {
            holder.type.setImageResource(R.drawable.icon_video_sub);
        } else {
            holder.type.setImageResource(R.drawable.icon_sound_sub);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindCourse((CourseHolder) holder, (CourseRecordEntity) item);
    }
}
