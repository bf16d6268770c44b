/*
 * Binds a RecordEntry to a lesson row in the detail list. It shows duration, file size, progress
 * text and title, plus an icon chosen by the entry's enabled flag. Tapping a row that is not yet
 * enabled marks it enabled. updateSelection then disables every other enabled entry in the adapter
 * and refreshes those rows. Finally the tap either loads audio playback or opens the video player
 * through a URI intent.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.pages.audioplay.LessonPlayRepository;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

public class LessonBinder extends ItemViewBinder {
    private Activity activity;
    /**
     * Compared with each lesson's content id to choose the title color; it starts at -1 and
     * nothing in this class assigns it.
     */
    private long currentLessonId = -1;
    /**
     * Captured when the first holder is created; bindView needs it for title colors, so binding
     * relies on createViewHolder having run first.
     */
    private Resources resources;

    public LessonBinder(FragmentActivity activity){
        this.activity = activity;
    }
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindView((LessonViewHolder) holder, (RecordEntry) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected LessonViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_download_lesson, parent, false);
        resources = view.getResources();
        return new LessonViewHolder(view);
    }

    protected void bindView(@NonNull final LessonViewHolder holder, @NonNull final RecordEntry entry) {
        if(entry == null) return;
        getPosition(holder);
        // The enabled flag marks the row chosen by the last tap and picks which icon is shown.
        int typeIcon = entry.getEnabled() ? R.drawable.icon_like_audio : R.drawable.icon_learn_play_line;
        if (activity != null && !activity.isFinishing()){
            Glide.with(activity).load(typeIcon).into(holder.playIcon);
        }
        holder.duration.setVisibility(View.VISIBLE);
        // The record's duration is formatted as seconds.
        holder.duration.setText("时长 " + TimeFormatUtils.formatDuration(entry.getRecord().getDuration(), TimeUnit.SECONDS));
        if (currentLessonId == entry.getRecord().getRealContentId()){
            holder.title.setTextColor(resources.getColor(R.color.color_25B4FE));
        }else{
            holder.title.setTextColor(resources.getColor(R.color.color_333333));
        }
        holder.size.setText(TimeFormatUtils.formatFileSize(entry.getRecord().getTotalSize()));
        holder.progress.setText(progressText(entry.getPosition()));

        holder.title.setText(entry.getRecord().getTitle());
        final long courseId = entry.getRecord().getGroupContentId();
        final long lessonId = entry.getRecord().getRealContentId();
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A row that is already enabled ignores taps, so tapping the current lesson again
                // does nothing.
                if (entry.getEnabled()) return;
                entry.setEnabled(true);
                // Runs before playback starts, so the selection changes on screen even if playback
                // fails to start.
                updateSelection(holder);
               // Audio lessons are loaded through PlayerUtils; the returned stream is subscribed
               // with no handlers. Any other media type opens the video player.
               if(entry.getRecord().getMediaType() == IContentBean.MEDIA_AUDIO){
                   PlayerUtils.loadLessonPlayback(courseId, lessonId).subscribe();
               }else {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   String scheme = "bily://" + "videoplayer";
                   // Stores the lesson's content id in a LessonPlayRepository before the player
                   // activity is started.
                   new LessonPlayRepository().setBookId(entry.getRecord().getRealContentId());
                   intent.putExtra("from", 1002);
                   intent.setData(Uri.parse(scheme));
                   intent.putExtra("courseId", courseId);
                   intent.putExtra("lessonId", lessonId);
                   intent.putExtra("from", 1002);
                   activity.startActivity(intent);
               }
            }
        });

    }

    /**
     * Refreshes the tapped row and turns off every other enabled RecordEntry, then refreshes each
     * changed position. Header items are skipped by the instanceof check. For example, a tap on
     * row 3 while row 1 was enabled refreshes rows 3 and 1.
     */
    private void updateSelection(@NonNull LessonViewHolder holder) {
        MultiTypeAdapter adapter = getAdapter();
        List<?> items = adapter.getItems();
        int count = items.size();
        List<Integer> notifyRecords = new ArrayList<>();
        int pos  = getPosition(holder);
        notifyRecords.add(pos);
        for (int i = 0; i < count; i ++) {
            if (i == pos) continue;
            Object obj = items.get(i);
            if (obj instanceof RecordEntry) {
                RecordEntry resourceEntry = (RecordEntry) obj;
                if (resourceEntry.getEnabled()) {
                    resourceEntry.setEnabled(false);
                    notifyRecords.add(i);
                }
            }
        }
        for (Integer position : notifyRecords) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Null or 0 and below give the not-started label, 100 and above give the finished label, and
     * anything in between gives the percentage label, for example 45 gives a label ending in 45%.
     */
    private String progressText(@Nullable Integer progress) {
        if (progress == null || progress <= 0) return "未学习";
        if (progress >= 100) {
            return "已学完";
        }
        return "已学习 " + progress + "%";
    }

    /**
     * The title field is private, but bindView can still use it because this class is nested in
     * LessonBinder.
     */
    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView title;
        public TextView duration;
        public TextView size;
        public ImageView playIcon;
        public TextView progress;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            size = (TextView) itemView.findViewById(R.id.tv_size);
            progress = (TextView) itemView.findViewById(R.id.tv_study_progress);
            playIcon = (ImageView) itemView.findViewById(R.id.tv_ic_play);
        }
    }
}
