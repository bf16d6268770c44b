/*
 * Shows one course's live lessons as a scrolling list with a load-more footer, and reports the
 * next lesson to the host activity. onCreateView reads the course id and creates the presenter.
 * onViewCreated builds the adapter over a shared item list and then starts the first load, and the
 * presenter's callbacks fill that list. The offset field counts the loaded lessons and is what the
 * footer's load-more request sends.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListCategory;
import com.ximalaya.xmlyeducation.pages.discover.live.LiveSelectionListener;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表标签页
 */
public class LiveCourseTadFragment extends BaseTabFragment implements View.OnClickListener, LiveCourseContract.LiveCourseContractView, LoadMoreListener {


    private LiveCourseContract.LiveCourseContractPresenter presenter;
    private RefreshRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    private int pageIndex;
    /**
     * Number of lessons loaded, sent as the next request's offset; for example 10 after a first
     * page of 10.
     */
    private int offset;
    private RefreshAdapter adapter;
    /**
     * The same list object the adapter shows; items are added here before the adapter is notified,
     * and appendPage treats its last entry as the footer.
     */
    private List dataList;

    private long courseId;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getArguments must be non-null; a missing courseId key yields -1, which is then sent to
        // the server as the course id.
        courseId = getArguments().getLong("courseId", -1l);

        // The presenter's constructor calls attach on this view, so the field is set twice
        // to the same object.
        presenter = new LiveCoursePresenter(this);

        View view = inflater.inflate(R.layout.fragment_live_course_tab, container, false);
        recyclerView = view.findViewById(R.id.swipe_target);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before presenter.destroy, because the first-page callback writes into
        // dataList and the adapter.
        initViews(view);
        presenter.destroy();
    }

    private void initViews(View view) {

        dataList = new ArrayList();
        adapter = new RefreshAdapter();

        LiveCategoryBinder binder = new LiveCategoryBinder(getActivity());
        adapter.register(LiveListCategory.class, binder);

        // The adapter is given this list, so dataList and the adapter's items are the same object
        // from here on.
        dataList = new ArrayList();
        adapter.setItems(dataList);

        // Footer load-more requests call onLoadMoreRequested on this fragment, and footer state
        // changes go to the adapter.
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content_live;
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for 10 lessons starting after the ones already loaded.
        presenter.loadPage(offset, 10);
    }


    @Override
    public void showFirstPage(LiveListBean data) {

        // An empty first page is ignored here, because the presenter already shows a status for
        // it.
        if (data == null || data.getDataList() == null || data.getDataList().size() == 0) {
            return;
        }


        pageIndex = 0;
        // offset counts only lessons: 10 lessons with totalCount 25 gives offset 10 and footer
        // 1010, while totalCount 10 gives 1021.
        offset = data.getDataList().size();
        dataList.clear();
        dataList.addAll(data.getDataList());


        if (data.getTotalCount() > offset) {
            recyclerView.addLoadMoreItem(1010);

        } else {
            recyclerView.addLoadMoreItem(1021);
        }

        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        // The host activity must implement LiveSelectionListener, or this cast throws
        // ClassCastException; it receives the title, and the date and time joined by two spaces.
        if (data.getNextLesson() != null) {
            ((LiveSelectionListener) getActivity()).onSelected(data.getNextLesson().getTitle(), data.getNextLesson().getLessonDateDes() + "  " + data.getNextLesson().getLessonTimeDes());
        }
    }

    @Override
    public void appendPage(LiveListBean data) {

        if (data == null || data.getDataList() == null || data.getDataList().size() == 0) {

            // A null page, sent when a request fails, shows 加载失败 (showNoMore sets 1001); a page
            // with no items shows 没有更多了 (showError sets 1021).
            if (data == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
        } else {

            // Inserts before the last entry, the footer, and sets offset to the lesson count: 10
            // lessons plus the footer are 11 entries, appending 10 gives 21, and offset becomes
            // 20.
            dataList.addAll(dataList.size() - 1, data.getDataList());
            offset = dataList.size() - 1;
            recyclerView.showLoading();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public long getCourseId() {
        return courseId;
    }

    @Override
    public void attach(LiveCourseContract.LiveCourseContractPresenter presenter) {
        this.presenter = presenter;
    }
}
