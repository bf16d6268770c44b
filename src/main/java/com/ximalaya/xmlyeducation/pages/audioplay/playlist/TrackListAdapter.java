/*
 * Binds Track items as playlist rows through MultiType's ItemViewBinder: onCreateViewHolder
 * inflates item_playlist into a TrackViewHolder, and onBindViewHolder hands each track to
 * bindTrack. bindTrack fills in the title and duration, highlights the row whose data id equals
 * currentTrackId, wires the click listener, and sets the trial icons from the static
 * AudioPlayActivity.trialRestricted flag. currentTrackId and clickListener are read only while
 * binding, so a change shows only after the rows are bound again.
 */
package com.ximalaya.xmlyeducation.pages.audioplay.playlist;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.widgets.IconTextView;

import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

public class TrackListAdapter extends ItemViewBinder {

    /**
     * The value is -1 until it is set, so no row is highlighted unless a track's own data id is
     * -1.
     */
    private long currentTrackId = -1;
    private Activity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        // Items registered for this binder must be Track objects; any other type throws
        // ClassCastException here.
        bindTrack((TrackViewHolder) viewHolder, (Track) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return inflateViewHolder(layoutInflater, viewGroup);
    }

    public void setCurrentTrackId(long currentTrackId) {
        this.currentTrackId = currentTrackId;
    }

    public TrackListAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected TrackViewHolder inflateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View itemView = layoutInflater.inflate(R.layout.item_playlist, viewGroup, false);
        return new TrackViewHolder(itemView);
    }

    protected void bindTrack(@NonNull TrackViewHolder viewHolder, @NonNull Track track) {
        viewHolder.titleView.setText(track.getTrackTitle());
        // The track duration is passed to the formatter as seconds.
        viewHolder.durationView.setText(TimeFormatUtils.formatDuration(track.getDuration(), TimeUnit.SECONDS));
        // Both branches set the icon and the color because holders are recycled, and a row reused
        // from the playing track must be reset.
        if (track.getDataId() == currentTrackId) {
            viewHolder.volumeIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.main_c1));
        } else {
            viewHolder.volumeIcon.setVisibility(View.GONE);
            viewHolder.titleView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.text_c1));
        }
        if (clickListener != null) {
            // RecyclerView reports -1 (NO_POSITION) for a holder that has no adapter position, and
            // the check below drops clicks in that case.
            final int position = getPosition(viewHolder);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= 0) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        }
        AudioPlayActivity playActivity = (AudioPlayActivity) activity;
        // With the flag on, tracks whose getIsTry() is 1 show the try-listen icon and all other
        // tracks show the lock icon; with the flag off both icons are hidden.
        if (AudioPlayActivity.trialRestricted) {
            if (track.getIsTry() == 1) {
                viewHolder.tryListenIcon.setVisibility(View.VISIBLE);
                viewHolder.tryLockIcon.setVisibility(View.GONE);
            } else {
                viewHolder.tryListenIcon.setVisibility(View.GONE);
                viewHolder.tryLockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tryLockIcon.setVisibility(View.GONE);
            viewHolder.tryListenIcon.setVisibility(View.GONE);
        }
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView tryListenIcon;
        public ImageView tryLockIcon;
        public TextView titleView;
        public IconTextView volumeIcon;
        public TextView durationView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            tryListenIcon = (ImageView) itemView.findViewById(R.id.try_listener);
            tryLockIcon = (ImageView) itemView.findViewById(R.id.try_lock);
            // The title id comes from the player SDK's R class, so item_playlist must use that id.
            titleView = (TextView) itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            volumeIcon = (IconTextView) itemView.findViewById(R.id.iv_vol);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Receives the tapped row view and the position captured when the row was bound.
     */
    private OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
