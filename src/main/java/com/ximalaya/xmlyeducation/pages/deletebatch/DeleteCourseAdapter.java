/*
 * Binds CourseDownloadRecord items as course rows on the item_mine_download_course layout.
 * createViewHolder wraps each row in a CourseDownloadViewHolder. bindItem casts the item and the
 * holder, and bindCourse then fills the title, episode count, size, cover and type icon.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.CourseDownloadViewHolder;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

/**
 * 编辑页面-->课程的适配器
 */
public class DeleteCourseAdapter extends BaseSelectableAdapter {

    public DeleteCourseAdapter(Activity context) {
        super(context);
    }

    protected void bindCourse(CourseDownloadViewHolder holder, CourseDownloadRecord record) {
        // Shows the second selection view and hides the arrow, so the course row has a check
        // control and no arrow.
        holder.selectView2.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.GONE);
        holder.title.setText(record.title);
        // The episode count is videos plus audios: 3 videos and 2 audios show 共5集.
        holder.mediaCount.setText(String.format("共%d集", (record.videoCount + record.audioCount)));
        holder.size.setText(TimeFormatUtils.formatSize(record.totalSize));
        Glide.with(activity).load(record.cover).apply(RequestOptions.placeholderOf(R.drawable.ic_default_course_list)).into(holder.cover);
        // Any video makes the row use the video icon; only courses with zero videos get the sound
        // icon.
        if (record.videoCount > 0) {
            holder.typeView.setImageResource(R.drawable.icon_video_sub);
        } else {
            holder.typeView.setImageResource(R.drawable.icon_sound_sub);
        }
    }

    @Override
    protected void bindItem(SelectableViewHolder selectableViewHolder, Object t) {
        CourseDownloadRecord record = (CourseDownloadRecord) t;
        bindCourse((CourseDownloadViewHolder) selectableViewHolder, record);
    }

    protected CourseDownloadViewHolder createCourseViewHolder(View itemView) {
        return new CourseDownloadViewHolder(itemView);
    }

    @Override
    protected SelectableViewHolder createViewHolder(View view) {
        return createCourseViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine_download_course;
    }
}
