/*
 * Binds LessonBean rows for the batch-download list on top of BaseSelectableAdapter. The activity
 * supplies downloadStates, a map from lesson id to download status. Rows whose lesson has an entry
 * get the plain check icon and stop taking clicks, so they cannot be picked again. For type 20002
 * the size text is hidden.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;

import java.util.concurrent.TimeUnit;

public class BatchDownloadAdapter extends BaseSelectableAdapter {
    private int category;

    public LongSparseArray<Integer> getDownloadStates() {
        return downloadStates;
    }

    public void setDownloadStates(LongSparseArray<Integer> downloadStates) {
        this.downloadStates = downloadStates;
    }

    /**
     * The map is null when the course has no download records; it is set before
     * notifyDataSetChanged, so bound rows see it.
     */
    private LongSparseArray<Integer> downloadStates;

    @Override
    public void bindItemAt(SelectableViewHolder item, int index) {
        // Both binding entry points end in bindDownloadState, so downloaded rows are marked
        // whichever path the base class takes.
        bindDownloadState((BatchItemHolder) item, index);
    }

    @Override
    protected void bindItem(SelectableViewHolder itemHolder, Object file) {
        bindLesson((BatchItemHolder) itemHolder, (LessonBean) file);
    }

    @Override
    protected SelectableViewHolder createViewHolder(View rootView) {
        return createItemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindDownloadState((BatchItemHolder) holder, i);
    }

    public BatchDownloadAdapter(Activity activity, int type) {
        super(activity);
        category = type;
    }

    public static class BatchItemHolder extends SelectableViewHolder {
        public TextView titleView;
        public TextView sizeView;
        public TextView durationView;
        public ImageView selectIcon;

        public BatchItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            selectIcon = (ImageView) itemView.findViewById(R.id.tv_select);
        }
    }

    protected void bindLesson(BatchItemHolder holder, LessonBean lesson) {
        holder.titleView.setText(lesson.title);
        holder.sizeView.setText(TimeFormatUtils.formatFileSize(lesson.downloadSize));
        // Sizes are shown for every type except 20002.
        holder.sizeView.setVisibility(category == 20002 ? View.GONE : View.VISIBLE);
        // The duration is taken as seconds and prefixed with the duration label.
        holder.durationView.setText("时长" + TimeFormatUtils.formatDuration(lesson.duration, TimeUnit.SECONDS));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_batch_download;
    }

    public void bindDownloadState(BatchItemHolder itemHolder, int position) {
        // Calls the base implementation directly, because this.bindItemAt would lead straight back
        // here and recurse without end.
        super.bindItemAt(itemHolder, position);
        if (downloadStates != null) {
            LessonBean data = (LessonBean) items.get(position);
            // -1 is only the default for lessons with no record, so any stored status, whatever
            // its value, marks the row as downloaded.
            if (data != null && downloadStates.get(data.lessonId, -1).intValue() != -1) {
                itemHolder.selectIcon.setImageResource(R.drawable.icon_round_check);
                itemHolder.itemView.setClickable(false);
            }
        }
    }

    protected BatchItemHolder createItemHolder(View rootView) {
        return new BatchItemHolder(rootView);
    }
}
