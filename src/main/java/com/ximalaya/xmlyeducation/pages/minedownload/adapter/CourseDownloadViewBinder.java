/*
 * Binds downloaded course records into multitype list rows showing title, episode count, size, a
 * type icon and a cover loaded with Glide. Tapping a row opens the download detail screen for that
 * course through a deep-link intent carrying its course id. The select view is hidden both when
 * the row is inflated and on every bind, so these rows never show a check icon.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import me.drakeet.multitype.ItemViewBinder;

public class CourseDownloadViewBinder extends ItemViewBinder {

    private Activity activity;

    public CourseDownloadViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected CourseDownloadViewHolder createCourseViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mine_download_course, parent, false);
        // hide select view
        root.findViewById(R.id.tv_select).setVisibility(View.GONE);
        return new CourseDownloadViewHolder(root);
    }

    /**
     * The episode count is videoCount plus audioCount; for example, 3 videos and 2 audios show 5.
     * The video icon is used whenever at least one video exists, and the sound icon otherwise.
     */
    protected void bindCourse(@NonNull CourseDownloadViewHolder holder, @NonNull final CourseDownloadRecord record) {
        // Hidden again on each bind because RecyclerView reuses holders across rows.
        holder.selectView2.setVisibility(View.GONE);
        int totalCount = record.videoCount + record.audioCount;
        holder.title.setText(record.title);
        holder.mediaCount.setText(String.format("共%d集", totalCount));
        holder.size.setText(TimeFormatUtils.formatSize(record.totalSize));
        if (record.videoCount > 0) {
            holder.typeView.setImageResource(R.drawable.icon_video_sub);
        } else {
            holder.typeView.setImageResource(R.drawable.icon_sound_sub);
        }
        Glide.with(activity)
                .load(record.cover)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_course_list))
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://downloadDetail"));
                intent.putExtra("courseId", record.courseId);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The multitype adapter routes the items registered for this binder here, and the cast expects
     * a CourseDownloadRecord.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindCourse((CourseDownloadViewHolder) holder, (CourseDownloadRecord) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createCourseViewHolder(layoutInflater, viewGroup);
    }
}
