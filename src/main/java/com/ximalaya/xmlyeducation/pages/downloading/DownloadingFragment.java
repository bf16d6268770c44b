/*
 * Shows the records being downloaded and lets the user start, pause or delete them one at a time
 * or all together. The presenter loads a list into downloadings through showDownloadings, and the
 * adapter reads that same list directly. refreshDownloads later re-renders the list on the main
 * thread and drops completed records. The pause-all button keeps a Boolean tag saying whether any
 * record is waiting or downloading, and that tag decides both its label and what a click does.
 * Starting goes through DataFlowGuard, which may ask for confirmation first.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.widgets.ListDividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadingFragment extends BaseLoaderFragment implements View.OnClickListener, DownloadingContract.ViewContract {

    @Nullable
    private DownloadingContract.PresenterContract presenter;
    private View pauseAllView;
    private View deleteAllView;
    private ImageView pauseIcon;
    private TextView pauseText;
    private RecyclerView recyclerView;
    private DownloadingFragment.DownloadingAdapter adapter;
    /**
     * Shared by the fragment and its adapter. The adapter's count and bindings come straight from
     * this list, so each change must be followed by a notify call.
     */
    private ArrayList<DownloadRecord> downloadings;

    public DownloadingFragment() {
        this.downloadings = new ArrayList<>();
    }

    @Override
    public int getContentFrameId() {
        return R.id.layout_container;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_donwloading, container, false);
        this.pauseAllView = layout.findViewById(R.id.pause_all);
        this.deleteAllView = layout.findViewById(R.id.delete_all);
        this.pauseIcon = (ImageView)layout.findViewById(R.id.icon_pause_all);
        this.pauseText = (TextView)layout.findViewById(R.id.text_pause_all);
        this.recyclerView = (RecyclerView)layout.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Items are separated by a ListDividerDecoration indented 16dp on the left.
        ListDividerDecoration decoration = new ListDividerDecoration(this.getResources(), R.color.background_c6, R.dimen.d_0_5, LinearLayoutManager.VERTICAL);
        decoration.setLeftPadding(AndroidUtils.dp2px(MainApplication.getInstance(), 16.0F));
        this.recyclerView.addItemDecoration(decoration);
        this.adapter = new DownloadingFragment.DownloadingAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        this.pauseAllView.setOnClickListener(this);
        this.deleteAllView.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In DownloadingPresenter, destroy runs loadDownloads, so this is where the list is first
        // queried and shown once the views exist.
        if (this.presenter != null) {
            this.presenter.destroy();
        }

    }

    @Override
    public void attach(DownloadingContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDownloadings(List<DownloadRecord> downloadings) {
        // Collections.reverse works in place, so the caller's list is reversed too, and the shown
        // order is the reverse of the query order.
        this.downloadings.clear();
        Collections.reverse(downloadings);
        this.downloadings.addAll(downloadings);
        boolean pauseAll = false;
        // pauseAll ends true if any record has status 0 or 1; for example, statuses [2, 1, 3] give
        // true and [2, 3] give false.
        Iterator iterator = downloadings.iterator();

        while(iterator.hasNext()) {
            DownloadRecord record = (DownloadRecord)iterator.next();
            switch(record.getStatus()) {
                case 0:
                case 1:
                    pauseAll = true;
            }
        }

        // The tag must be set here before refreshPauseAll or refreshDownloads read it, since both
        // unbox it as a Boolean.
        this.pauseAllView.setTag(pauseAll);
        this.refreshPauseAll();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showStatus(int status, int msgResId, String msg, @Nullable View.OnClickListener listener) {
        // Status 1001 swaps the content for the empty-downloads layout; any other status uses the
        // base handling.
        if (status == 1001) {
            this.setContentFragment(BaseStatusFragment.newInstance(R.layout.fragment_error_downloading_none));
        } else {
            super.showStatus(status, msgResId, msg, listener);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_all) {
            // Nothing happens on an empty list; otherwise the delete runs only after the user
            // confirms in a dialog.
            if (this.downloadings.size() > 0) {
                (new CustomDialog.DialogBuilder(this.getContext())).setTitleRes(R.string.text_sure_to_delete_all).setPositiveButton(R.string.text_ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DownloadingFragment.this.presenter != null) {
                            DownloadingFragment.this.presenter.deleteDownloads(DownloadingFragment.this.downloadings);
                        }

                        // presenter.deleteDownloads walks this list synchronously before this
                        // clear. Its refreshView posts a runnable that later finds the list empty
                        // and shows the empty page.
                        DownloadingFragment.this.downloadings.clear();
                        DownloadingFragment.this.adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.text_cancel, null).show();
            }
        } else if (id == R.id.pause_all) {
            // The tag holds whether any item is currently waiting or downloading
            boolean pauseAll = (Boolean)v.getTag();
            if (pauseAll) {
                if (this.presenter != null) {
                    this.presenter.pauseDownloads(this.downloadings);
                }
            } else {
                // When nothing is running, the click starts every record, including paused and
                // failed ones, through the data-flow check.
                this.startDownloads(this.downloadings);
            }
        }

    }

    @Override
    public void refreshDownloads() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                boolean pauseAll = false;
                Iterator iterator = DownloadingFragment.this.downloadings.iterator();

                while(iterator.hasNext()) {
                    DownloadRecord record = (DownloadRecord)iterator.next();
                    switch(record.getStatus()) {
                        case 0:
                        case 1:
                            pauseAll = true;
                            break;
                        case 4:
                            // Completed records (status 4) leave the list here; for example,
                            // statuses [1, 4, 2] become [1, 2], with pauseAll true.
                            iterator.remove();
                    }
                }

                DownloadingFragment.this.adapter.notifyDataSetChanged();
                // Once every record is gone, the screen switches to the empty layout through
                // showStatus.
                if (DownloadingFragment.this.downloadings == null || DownloadingFragment.this.downloadings.size() == 0) {
                    DownloadingFragment.this.showStatus(1001, -1, "", null);
                }

                // XOR is true only when the stored flag differs from the new one, so the button is
                // redrawn only when the state changes.
                if ((Boolean)DownloadingFragment.this.pauseAllView.getTag() ^ pauseAll) {
                    DownloadingFragment.this.pauseAllView.setTag(pauseAll);
                    DownloadingFragment.this.refreshPauseAll();
                }

            }
        });
    }

    /**
     * Button state for when nothing is running: the label and icon offer downloading everything.
     */
    private void initEmptyView() {
        this.pauseText.setText(R.string.text_all_download);
        this.pauseIcon.setImageResource(R.drawable.icon_downloading_download);
    }

    private void showPauseAll() {
        this.pauseText.setText(R.string.text_all_pause);
        this.pauseIcon.setImageResource(R.drawable.icon_downloading_pause);
    }

    /**
     * Picks the button look from the tag: true shows the pause-all state, false the download-all
     * state.
     */
    private void refreshPauseAll() {
        boolean pauseAll = (Boolean)this.pauseAllView.getTag();
        if (pauseAll) {
            this.showPauseAll();
        } else {
            this.initEmptyView();
        }

    }

    /**
     * Wraps one record in a list so a single-row tap goes through the same data-flow check as
     * starting all.
     */
    private void startDownload(DownloadRecord download) {
        ArrayList<DownloadRecord> downloads = new ArrayList();
        downloads.add(download);
        this.startDownloads(downloads);
    }

    private void startDownloads(final List<DownloadRecord> downloads) {
        // Otherwise the downloads start only when the listener passed to showDataDialog is
        // clicked.
        if (DataFlowGuard.isDataFlowAllowed()) {
            if (this.presenter != null) {
                this.presenter.startDownloads(downloads);
            }
        } else {
            DataFlowGuard.showDataDialog(this.getActivity(), 10002, new View.OnClickListener() {
                public void onClick(View v) {
                    if (DownloadingFragment.this.presenter != null) {
                        DownloadingFragment.this.presenter.startDownloads(downloads);
                    }

                }
            }, null);
        }

    }

    /**
     * Pausing needs no data-flow check, so it goes straight to the presenter.
     */
    private void pauseDownload(DownloadRecord download) {
        ArrayList<DownloadRecord> downloads = new ArrayList();
        downloads.add(download);
        if (this.presenter != null) {
            this.presenter.pauseDownloads(downloads);
        }

    }

    /**
     * Binds each record to a row and toggles its download when the row is tapped. Each row's tag
     * holds its record, so the one shared click listener can find it.
     */
    private static class DownloadingAdapter extends RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener {
        private DownloadingFragment fragment;

        public DownloadingAdapter(DownloadingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public DownloadingFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.item_downloading, parent, false);
            view.setOnClickListener(this);
            return new DownloadingFragment.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadingFragment.ItemViewHolder holder, int position) {
            DownloadRecord download = this.fragment.downloadings.get(position);
            // Audio records get the sound icon; any other media type gets the video icon.
            holder.icon.setImageResource(download.getMediaType() == IContentBean.MEDIA_AUDIO ? R.drawable.icon_sound_sub_gray : R.drawable.icon_video_sub_gray);
            holder.title.setText(download.getTitle());
            holder.sizeText.setText(TimeFormatUtils.formatSize(download.getTotalSize()));
            // The duration from getDuration is read as seconds.
            holder.durationText.setText(this.fragment.getString(R.string.text_format_duration, TimeFormatter.format(download.getDuration(), TimeUnit.SECONDS)));
            int status = download.getStatus();
            switch(status) {
                case -1:
                    holder.stateText.setText(R.string.text_error_deleted);
                    break;
                case 1:
                    // While downloading, the state shows the percentage; for example, progress 42
                    // gives "42%".
                    holder.stateText.setText(String.format("%d%%", download.getDownloadProgress()));
                    break;
                case 2:
                    holder.stateText.setText(R.string.text_error_pause);
                    break;
                case 3:
                case 6:
                    holder.stateText.setText(R.string.text_error_normal);
                    break;
                case 5:
                    holder.stateText.setText(R.string.text_error_no_space);
                    break;
                default:
                    // Status 0 and any value not listed above, including 4, are shown as waiting.
                    holder.stateText.setText(R.string.text_waiting);
            }

            int color;
            // Colour: status 1 uses support_c1; statuses 3, -1 and 6 use text_c6; all others use
            // text_c3.
            if (status == 1) {
                color = R.color.support_c1;
            } else if (status != 3 && status != -1 && status != 6) {
                color = R.color.text_c3;
            } else {
                color = R.color.text_c6;
            }

            holder.stateText.setTextColor(this.fragment.getResources().getColor(color));
            holder.itemView.setTag(download);
        }

        @Override
        public int getItemCount() {
            return this.fragment.downloadings.size();
        }

        @Override
        public void onClick(View v) {
            DownloadRecord download = (DownloadRecord)v.getTag();
            // Waiting or downloading rows are paused and anything else is started. The status is
            // set locally right away, to 0 or 2, so the row and the next tap reflect the change
            // before any task callback arrives.
            if (download.getStatus() != 0 && download.getStatus() != 1) {
                this.fragment.startDownload(download);
                download.setStatus(0);
            } else {
                this.fragment.pauseDownload(download);
                download.setStatus(2);
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views, looked up once for each inflated row.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView stateText;
        public TextView durationText;
        public TextView sizeText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.icon);
            this.title = (TextView)itemView.findViewById(R.id.title);
            this.stateText = (TextView)itemView.findViewById(R.id.state);
            this.durationText = (TextView)itemView.findViewById(R.id.duration);
            this.sizeText = (TextView)itemView.findViewById(R.id.size);
        }
    }
}
