/*
 * Binds a CourseDownloadRecord to the detail list's header row. It loads the cover image, fills
 * the title, intro and episode counts, and wires two click actions that start activities from URI
 * intents: one for the whole row and one for the batch button. Lecturer text and the media-type
 * icon are set only when the record's detail is a CourseBean.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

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
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Extends the raw ItemViewBinder, so items and holders arrive as Object and plain ViewHolder and
 * are cast here.
 */
class DetailHeaderBinder extends ItemViewBinder {
    private Activity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts hold because DetailFragment registers this binder for CourseDownloadRecord
        // and every holder it builds is a HeaderViewHolder.
        bindView((DetailFragment.HeaderViewHolder) holder, (CourseDownloadRecord) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * The activity is used to load images and to start activities from the click listeners.
     */
    public DetailHeaderBinder(Activity activity){
        this.activity = activity;
    }

    @NonNull
    protected DetailFragment.HeaderViewHolder createViewHolder(@NonNull final LayoutInflater inflater,
                                                         @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.header_download_detail, null, false);
        return new DetailFragment.HeaderViewHolder(view);
    }

    protected void bindView(@NonNull DetailFragment.HeaderViewHolder holder,
                            @NonNull final CourseDownloadRecord record) {
        Glide
                .with(activity)
                .load(record.cover)
                .into(holder.cover);
        holder.title.setText(record.title);
        holder.subTitle.setText(record.intro);
        // The first format applies when every episode has been released. For example, totalCount
        // 20 and updateCount 20 give the first format with 20, while totalCount 30 and updateCount
        // 12 give the second format with 12.
        if(record.totalCount == record.updateCount ){
            holder.updateCount.setText(String.format("共%d集", record.updateCount));
        } else {
            holder.updateCount.setText(String.format("更新至%d集", record.updateCount));
        }
        // The downloaded count adds audio and video downloads. For example, 3 audio plus 2 video
        // shows 5.
        holder.downloadCount.setText(String.format("已下载 %d 集",record.audioCount + record.videoCount));
        // The listener captures the record bound now. Because the holder is rebound, each bind
        // replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                intent.putExtra("courseId", record.courseId);
                intent.putExtra("title", record.title);
                activity.startActivity(intent);
            }
        });
        holder.batchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
                intent.putExtra("type", 102);
                intent.putExtra("courseId", record.getCourseId());
                activity.startActivity(intent);
            }
        });
        // DetailModel stores a CourseBean here only on its local-storage path. A record fetched
        // over the network carries the response wrapper instead, so this block is skipped for it.
        if(record != null && record.detail != null && record.detail instanceof CourseBean){
            CourseBean data = (CourseBean) record.detail;
            // Joins the lecturer with the intro only when the intro is non-empty. For example,
            // lecturer "A" with intro "B" gives "A | B", and with a null or empty intro gives "A".
            String intro = data.lecturer + (data.lecturerIntro == null ||data.lecturerIntro.isEmpty()
                        ? "" : " | " + data.lecturerIntro) ;
            holder.lecturerIntro.setText(intro);
            // mediaType 2 selects the video icon; every other value selects the sound icon.
            holder.typeIcon.setImageResource(data.mediaType == 2 ? R.drawable.icon_video_sub : R.drawable.icon_sound_sub);
        }
    }
}
