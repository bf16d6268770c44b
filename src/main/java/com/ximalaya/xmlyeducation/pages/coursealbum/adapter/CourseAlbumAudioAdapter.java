/*
 * Binds audio lesson rows (RankLessonBean) in a MultiType list and registers itself with
 * PayCallbackRegistry on construction, so onPositionSelected can push a selected position in.
 * bindItem derives each row's look from the item and from adapter-wide state: playingLessonId
 * picks the animated play icon and highlight colour, statusMap picks the download icon,
 * CourseAlbumActivity.needBuy with isTry picks the trial or lock icon, and the following list item
 * decides the divider. Clicks go to listener, which must be set before rows are bound to take
 * effect. selectedPosition holds the last clicked or playing row.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;
import com.ximalaya.xmlyeducation.bean.lessson.RankLessonBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.pages.coursealbum.PositionCallback;

import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

public class CourseAlbumAudioAdapter extends ItemViewBinder implements PositionCallback{

    /**
     * Maps an audio id to an index; it is created lazily and filled by putPosition.
     */
    private LongSparseArray<Integer> indexMap;
    //audio lesson id
    private long playingLessonId = -1;
    /**
     * Overwritten with the courseId of every lesson bound, so it holds the course id of the most
     * recently bound row; isCurrentLesson compares against it.
     */
    public long currentLessonId = 0;
    private OnItemClickListener listener;
    private Resources resources;
    /**
     * Lesson id to download status. A missing id or a null map reads as -1, which hides the
     * download icon.
     */
    private LongSparseArray<Integer> statusMap;

    /**
     * Written by clicks, by binding the playing row and by onPositionSelected; the last writer
     * wins.
     */
    int selectedPosition = 0;
    /**
     * Used for dp conversion and, on a blocked click, cast to CourseAlbumActivity, so in buy mode
     * it must be that activity.
     */
    private Activity activity;
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindItem((AudioViewHolder) holder, (RankLessonBean) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public CourseAlbumAudioAdapter(FragmentActivity mActivity) {
        activity = mActivity;
        // Hands this adapter to the shared registry as the order listener, which lets
        // onPositionSelected reach it from outside the list.
        PayCallbackRegistry.getInstance().setOrderListener(this);
    }

    /**
     * Only stores the id; rows change their playing state when they are next rebound.
     */
    public void setPlayingLessonId(long playingLessonId) {
        this.playingLessonId = playingLessonId;
    }

    public long getPlayingLessonId() {
        return playingLessonId;
    }

    public boolean isCurrentLesson(long courseId) {
        return currentLessonId == courseId;
    }

    @NonNull
    protected AudioViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_course_album_audio, parent, false);
        // Captured from the inflated view for the colour lookups in bindItem, which is safe
        // because RecyclerView always creates a holder before binding it.
        resources = itemView.getResources();
        return new AudioViewHolder(itemView);
    }

    /**
     * convert dp to px
     * @param context Context
     * @param dpValue dp
     * @return px
     */
    public  int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel, e.g. 40 dp at density 3.0 gives 40*3.0+0.5 = 120.5,
        // truncated to 120.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 视图数据绑定
     * @param viewHolder 视图
     * @param lesson 数据模型
     */
    protected void bindItem(@NonNull AudioViewHolder viewHolder, @NonNull RankLessonBean lesson) {

        int position = getPosition(viewHolder);
        currentLessonId = lesson.courseId;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
        // True only for the second-to-last item, e.g. position 8 in a list of 10 items; that row
        // gets a full-width divider while every other row is inset by 40 dp.
        if (getAdapter().getItemCount() == position + 2) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(dp2px(activity, 40), 0, 0, 0);
        }
        viewHolder.divider.setLayoutParams(lp);

        // The divider is hidden when the next item starts a new chapter or when this is the last
        // row, so no line sits above a chapter header or at the bottom.
        if (getAdapter().getItemCount() > position + 1) {
            if (getAdapter().getItems().get(position + 1) instanceof ChapterBean) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        getPosition(viewHolder);
        // The -1 default makes both a missing entry and an unset map mean "no download status".
        Integer status = statusMap != null ? statusMap.get(lesson.lessonId, -1) : -1;
        if (status == -1) {
            viewHolder.downloadStatusIcon.setVisibility(View.GONE);
        } else {
            viewHolder.downloadStatusIcon.setVisibility(View.VISIBLE);
        }

        // Duration is in seconds; a zero or negative value hides the label instead of showing a
        // zero time.
        if (lesson.duration > 0) {
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.durationText.setText("时长" + TimeFormatUtils.formatDuration(lesson.duration, TimeUnit.SECONDS));
        } else {
            viewHolder.durationText.setVisibility(View.GONE);
        }
        viewHolder.orderText.setText(lesson.rank + ".");
        // Three-digit ranks such as "100." use 14 sp instead of 16 sp.
        if (lesson.rank > 99) {
            viewHolder.orderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            viewHolder.orderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // The image is cleared first so a recycled holder does not keep the animation from its
        // previous row. If the playing resource is not an AnimationDrawable, the block below is
        // skipped, and only the later playing check sets the visibilities.
        viewHolder.playIcon.setImageDrawable(null);
        AnimationDrawable playingDrawable = viewHolder.loadPlayingDrawable();
        if (playingDrawable != null) {
            if (playingLessonId == lesson.lessonId) {
                viewHolder.orderText.setVisibility(View.GONE);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setImageDrawable(playingDrawable);
                // The checks on isRunning avoid restarting an animation that is already running,
                // or stopping one that is idle.
                if (!playingDrawable.isRunning()) {
                    playingDrawable.start();
                }
            } else {
                viewHolder.orderText.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setVisibility(View.GONE);
                if (playingDrawable.isRunning()) {
                    playingDrawable.stop();
                }
            }
        }

        // Rounding decides the label: 99.6 rounds to 100 and shows the finished text, 0.4 rounds
        // to 0 and shows nothing, and 42.3 shows 42%.
        int progress = (int) Math.round(lesson.progress);

        if(progress == 100){
            viewHolder.progressText.setText("已学完");
        }else {
            if (progress < 1) {
                viewHolder.progressText.setText("");
            } else {
                viewHolder.progressText.setText(String.format("已学习%d%%", progress));
            }
        }

        viewHolder.titleText.setText(lesson.title);

        // 课程是否是最新的更新的课程 1 是最新的
        if (lesson.isNew == 1) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            TimeFormatUtils.attachTitleBadge(viewHolder.statusIcon, viewHolder.titleText, lesson.title);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }

        //加载试听标签
        if(CourseAlbumActivity.needBuy){
            // In buy mode, trial lessons (isTry == 1) show the listen badge and all others show
            // the lock. INVISIBLE keeps both icons' space, so the layout does not shift.
            if(lesson.isTry == 1){
                viewHolder.tryListenIcon.setVisibility(View.VISIBLE);
                viewHolder.tryLockIcon.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.tryListenIcon.setVisibility(View.INVISIBLE);
                viewHolder.tryLockIcon.setVisibility(View.VISIBLE);
            }
        }else {
            viewHolder.tryLockIcon.setVisibility(View.INVISIBLE);
            viewHolder.tryListenIcon.setVisibility(View.INVISIBLE);
        }

        // With no listener set, no new click handler is attached during binding.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In buy mode a click on a non-trial lesson only shows the buy prompt and
                    // never reaches the listener or changes selectedPosition.
                    if(CourseAlbumActivity.needBuy){
                        if(lesson.isTry == 0){
                            ((CourseAlbumActivity)activity).showExecuteBuyToast();
                            return;
                        }
                    }
                    // Stores the holder's current adapter position and passes it to the
                    // listener. NO_POSITION, for a row being removed,
                    // drops the click.
                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        selectedPosition = adapterPosition;
                        listener.onItemClick(viewHolder.itemView, adapterPosition);
                    }
                }
            });
        }

        // The playing row is highlighted and becomes selectedPosition, so rebinding it records its
        // position again. Other rows are greyed out when finished (progress 100) and use the
        // normal colour otherwise.
        if (playingLessonId == lesson.lessonId) {
            viewHolder.titleText.setTextColor(resources.getColor(R.color.main_c1));
            viewHolder.orderText.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            selectedPosition = position;
        } else {
            if (progress == 100) {
                viewHolder.orderText.setTextColor(resources.getColor(R.color.text_c3));
                viewHolder.titleText.setTextColor(resources.getColor(R.color.text_c3));
            } else {
                viewHolder.orderText.setTextColor(resources.getColor(R.color.text_c1));
                viewHolder.titleText.setTextColor(resources.getColor(R.color.text_c1));
            }
            viewHolder.orderText.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setVisibility(View.GONE);

        }

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setStatusMap(LongSparseArray<Integer> statusMap) {
        this.statusMap = statusMap;
    }

    /**
     * The map is created on the first put, so a fresh adapter has no index map until a position is
     * stored.
     */
    public void putPosition(long audioId, int index) {
        if (indexMap == null) {
            indexMap = new LongSparseArray<>();
        }
        indexMap.put(audioId, index);
    }

    /**
     * PositionCallback entry: the registry uses it to set which row counts as selected without a
     * click.
     */
    @Override
    public void onPositionSelected(int position) {
        selectedPosition = position;
    }

    /**
     * Holds one lesson row's views; the play icon, the title and the animation cache are reachable
     * only from the adapter.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView orderText;
        private AppCompatImageView playIcon;
        @NonNull
        private TextView titleText;
        public TextView durationText;
        public TextView progressText;
        public ImageView statusIcon;
        public ImageView tryListenIcon;
        public ImageView tryLockIcon;
        public View divider;
        public ImageView downloadStatusIcon;

        @Nullable
        private AnimationDrawable playingDrawable;

        /**
         * Looks up the playing drawable each time and caches it in playingDrawable. If the
         * resource is not an AnimationDrawable, the previously cached value is returned instead,
         * which is null on the first call.
         */
        @Nullable
        private AnimationDrawable loadPlayingDrawable() {
            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.playing_icon);
            if (drawable != null && drawable instanceof AnimationDrawable) {
                playingDrawable = (AnimationDrawable) drawable;
            }
            return playingDrawable;
        }

        public AudioViewHolder(@NonNull View view) {
            super(view);
            playIcon = view.findViewById(R.id.tv_ic_play);
            orderText = view.findViewById(R.id.tv_order);
            // The title id is taken from the video player library's R class, not from the app's
            // own R.
            titleText = view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            statusIcon = view.findViewById(R.id.tv_status);
            tryListenIcon = view.findViewById(R.id.try_listener);
            tryLockIcon = view.findViewById(R.id.try_lock);
            durationText = view.findViewById(R.id.tv_duration);
            progressText = view.findViewById(R.id.tv_study_progress);
            downloadStatusIcon = view.findViewById(R.id.tv_download_status);
            divider = view.findViewById(R.id.v_divider);
        }
    }

}
