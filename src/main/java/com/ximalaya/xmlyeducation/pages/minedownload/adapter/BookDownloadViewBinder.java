/*
 * Binds downloaded book records (RecordEntry) into rows of a multitype list: title, duration in
 * seconds, total size, a learning-progress label and a cover loaded with Glide. The select view is
 * always hidden. Tapping a row opens the audio detail screen for that book through a deep-link
 * intent. It then converts the owning adapter's items into tracks on a background task. The two
 * overrides only cast and forward to the typed helpers.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;
import com.ximalaya.xmlyeducation.track.TrackConverter;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

public class BookDownloadViewBinder extends ItemViewBinder {

    private Activity activity;

    public BookDownloadViewBinder(Activity activity) {
        this.activity = activity;
    }


    @NonNull
    protected BookDownloadViewHolder createBookViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mine_download_book, parent, false);
        return new BookDownloadViewHolder(root);
    }

    /**
     * record is final because the click listener reads it after binding. The totalCount extra is
     * the owning adapter's item count at the moment of the tap.
     */
    protected void bindBook(@NonNull BookDownloadViewHolder holder, @NonNull final RecordEntry record) {
        holder.selectView.setVisibility(View.GONE);
        holder.title.setText(record.getRecord().getTitle());
        holder.duration.setText("时长 " + TimeFormatUtils.formatDuration(
                record.getRecord().getDuration(), TimeUnit.SECONDS));
        holder.size.setText(TimeFormatUtils.formatSize(record.getRecord().getTotalSize()));
        holder.progress.setVisibility(View.VISIBLE);
        holder.progress.setText(formatProgress(record.getPosition()));
        Glide.with(activity)
                .load(record.getRecord().getCover())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1002);
                intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                intent.putExtra("bookId", record.getRecord().getRealContentId());
                intent.putExtra("totalCount", getAdapter().getItemCount());
                activity.startActivity(intent);
                // The conversion runs on IoTaskRunner after startActivity, so it stays out of the
                // click handler. The cast expects every adapter item to be a RecordEntry.
                IoTaskRunner.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        TrackConverter.downloadEntitiesToTracks((List<RecordEntry>) getAdapter().getItems());
                    }
                });
            }
        });
    }

    /**
     * Maps a percentage to a label. Null, 0 or a negative value gives the not-started text, and
     * 100 or more gives the finished text. Anything in between shows the number; for example, 42
     * gives the learned prefix followed by 42%.
     */
    private String formatProgress(@Nullable Integer progress) {
        if (progress == null || progress <= 0) {
            return "未学习";
        }
        if (progress >= 100) {
            return "已学完";
        }
        return "已学习 " + progress + "%";
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindBook((BookDownloadViewHolder) holder, (RecordEntry) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createBookViewHolder(layoutInflater, viewGroup);
    }
}
