/*
 * Shows one downloaded course as a list: a header row for the course, followed by one row per
 * lesson entry. A MultiTypeAdapter picks a binder by item class, DetailHeaderBinder for the course
 * and LessonBinder for each entry. The presenter is injected through setPresenter and asked to
 * load every time the fragment resumes. Results come back through showCourse, which rebuilds the
 * whole item list. HeaderViewHolder is declared here because DetailHeaderBinder casts its holders
 * to it.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.pages.downloading.DownloadingDividerDecoration;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class DetailFragment extends BaseLoaderFragment implements DetailContract.View{

    /**
     * Set by setPresenter. onResume calls it without a null check, so setPresenter must run before
     * the fragment resumes.
     */
    @Nullable
    private DetailContract.Presenter presenter;
    /**
     * Created in onCreateView and read by showCourse, so showCourse must not run before the view
     * exists.
     */
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;

    public DetailFragment() {}

    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DownloadingDividerDecoration deviderDecoration=new DownloadingDividerDecoration(getContext());

        recyclerView.addItemDecoration(deviderDecoration);
        adapter = new MultiTypeAdapter();
        // The adapter chooses a binder from the runtime class of each item, so the items passed to
        // showCourse must be RecordEntry or CourseDownloadRecord instances.
        adapter.register(RecordEntry.class, new LessonBinder(getActivity()));
        adapter.register(CourseDownloadRecord.class, new DetailHeaderBinder(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In DetailPresenter, destroy() calls loadData(), so this line starts a load as soon as
        // the view exists.
        if(presenter != null){
            presenter.destroy();
        }
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;

    }


    @Override
    public void showCourse(CourseDownloadRecord course, List<RecordEntry> records) {
        // Builds a fresh list each time: the course first, so the header is at position 0, then
        // the entries in the order given. A null course yields a list of entries only, and both
        // null give an empty list.
        List<Object> items = new ArrayList<>();
        if (course != null) {
            items.add(course);
        }
        if (records != null && records.size() > 0) {

            items.addAll(records);
        }
        adapter.setItems(items);
        // A full rebind, because the list is replaced outright rather than edited in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // DetailPresenter.refresh() reloads the model's lessons and then calls loadData() again,
        // so each resume runs two loads, and the second one sees the refreshed lessons.
        presenter.loadData();
        presenter.refresh();
    }

    //header view holder
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public TextView updateCount;
        public TextView batchAction;
        public TextView downloadCount;
        public TextView lecturerIntro;
        public ImageView typeIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            updateCount = (TextView) itemView.findViewById(R.id.tv_update_count);
            downloadCount = (TextView) itemView.findViewById(R.id.count_download);
            batchAction = (TextView) itemView.findViewById(R.id.tv_batch_action);
            lecturerIntro = (TextView) itemView.findViewById(R.id.tv_lecturer_intro);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
        }
    }
}
