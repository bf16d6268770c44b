/*
 * Shows a course's live sessions in a RefreshRecycleView and lets the user toggle between
 * ascending and descending order. The fragment reads courseId from its arguments, creates a
 * LiveListPresenter, and builds the adapter and list in initViews before asking the presenter to
 * start. Results arrive through showLiveList for a first page and appendLiveList for later pages.
 * dataList is shared with the adapter, and its last entry is treated as the footer when counting
 * items and choosing where to insert. Statuses 10 and 21 swap in a network-error fragment whose
 * retry runs the caller's listener.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListCategory;
import com.ximalaya.xmlyeducation.pages.common.PartLoadingFragment;
import com.ximalaya.xmlyeducation.pages.common.PartNetworkErrorFragment;
import com.ximalaya.xmlyeducation.pages.coursealbum.adapter.ChapterAdapter;
import com.ximalaya.xmlyeducation.pages.discover.live.fragment.LiveCategoryBinder;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tab listing a course's live sessions. Later pages are added through onLoadMoreRequested, and the header
 * text comes from the hosting CourseAlbumActivity.
 */
public class LiveCategoryFragment extends BaseTabFragment implements View.OnClickListener, CourseAlbumContract.LiveCategoryView, LoadMoreListener {
    public final String TAG = LiveCategoryFragment.class.getSimpleName();

    private TextView countText;

    private View orderLayout;
    private ImageView orderIcon;
    private TextView orderText;
    private boolean ascending = true;

    private List dataList;

    private RefreshRecycleView refreshRecycleView;
    private RefreshAdapter adapter;
    private int itemCount;
    private int pageIndex;

    private LinearLayoutManager layoutManager;

    private CourseAlbumContract.LiveCategoryPresenter presenter;

    private long courseId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle; a missing courseId falls back to
        // -1.
        courseId = getArguments().getLong("courseId", -1);
        presenter = new LiveListPresenter(this);

        View liveListView = inflater.inflate(R.layout.fragment_live_course_tab, container, false);
        refreshRecycleView = (RefreshRecycleView) liveListView.findViewById(R.id.swipe_target);
        return liveListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews, so adapter and dataList exist before any result can reach
        // showLiveList.
        presenter.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every row each time the fragment starts again; the adapter already exists
        // because onViewCreated runs before onStart.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(View view) {
        countText = view.findViewById(R.id.tv_count);

        orderLayout = view.findViewById(R.id.layout_order);
        orderLayout.setOnClickListener(this);
        orderIcon = view.findViewById(R.id.iv_order);
        orderText = view.findViewById(R.id.tv_order_name);

        dataList = new ArrayList();
        adapter = new RefreshAdapter();
        // Rows are bound by item class: LiveListCategory entries go through LiveCategoryBinder and
        // ChapterBean entries through ChapterAdapter.
        adapter.register(LiveListCategory.class, new LiveCategoryBinder(getActivity()));
        adapter.register(ChapterBean.class, new ChapterAdapter());

        // This is the list handed to the adapter, so showLiveList and appendLiveList must change
        // it in place rather than replace it.
        dataList = new ArrayList();
        adapter.setItems(dataList);

        // The recycler view uses this fragment for load-more requests and the adapter for footer
        // updates and data access.
        refreshRecycleView.setIRefreshMoreData(this);
        refreshRecycleView.setIUpdateFooter(adapter);
        refreshRecycleView.setIGetData(adapter);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshRecycleView.setAdapter(adapter);
        refreshRecycleView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_order) {
            // The flag is flipped before the reload, so the reload sees the new value through
            // getOrderType.
            ascending = !ascending;
            updateOrderView();
            presenter.loadLiveList();
        }
    }

    private void updateOrderView() {
        if (ascending) {
            orderIcon.setImageResource(R.drawable.icon_order_asc);
            orderText.setText("正序");
        } else {
            orderIcon.setImageResource(R.drawable.icon_order_desc);
            orderText.setText("倒序");
        }
    }

    @Override
    public int getOrderType() {
        return ascending ? 1 : 0;
    }


    @NonNull
    @Override
    protected Fragment createLoadingFragment() {
        return PartLoadingFragment.newInstance();
    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content_live;
    }

    @Override
    public void attach(CourseAlbumContract.LiveCategoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        setContentFragment(PartLoadingFragment.newInstance());
    }

    @Override
    public void showStatus(int status, int errorCode, String message, @Nullable View.OnClickListener listener) {
        // Only statuses 10 and 21 get the local network-error fragment. The retry wrapper allows a
        // null listener, in which case a tap does nothing.
        if (status == 21 || status == 10) {
            PartNetworkErrorFragment fragment = new PartNetworkErrorFragment();
            fragment.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            setContentFragment(fragment);
            return;
        }
        super.showStatus(status, errorCode, message, listener);
    }

    @Override
    public long getCourseId() {
        return courseId;
    }

    @Override
    public void showLiveList(LiveListBean bean) {
        // A missing or empty first page leaves the current list and footer unchanged.
        if (bean == null || bean.dataList == null || bean.dataList.size() == 0) {
            return;
        }
        pageIndex = 0;
        itemCount = bean.dataList.size();
        dataList.clear();
        dataList.addAll(bean.dataList);
        // For example, totalCount 25 with 10 items loaded adds the load-more footer, while
        // totalCount 10 adds the end footer.
        if (bean.totalCount > itemCount) {
            // more pages are available
            refreshRecycleView.addLoadMoreItem(1010);
        } else {
            // everything is loaded
            refreshRecycleView.addLoadMoreItem(1021);
        }

        adapter.notifyDataSetChanged();
        refreshRecycleView.scrollToPosition(0);

        // The header reads the course from the host activity, so the fragment must be hosted by
        // CourseAlbumActivity with its course set. A null lessonDate drops the date part and
        // leaves only the lesson total.
        String dateStr = ((CourseAlbumActivity) getActivity()).course.lessonDate == null ? "" : String.format(Locale.US, "开课时间：%s", ((CourseAlbumActivity) getActivity()).course.lessonDate);
        String totalStr = String.format(Locale.US, "  共%d课时", ((CourseAlbumActivity) getActivity()).course.totalCount);
        countText.setText(dateStr + totalStr);
    }

    @Override
    public void appendLiveList(LiveListBean bean) {
        if (bean == null || bean.dataList == null || bean.dataList.size() == 0) {
            // A null page shows the no-more footer, while a page with an empty list goes through
            // showError.
            if (bean == null) {
                refreshRecycleView.showNoMore();
            } else {
                refreshRecycleView.showError();
            }
        } else {
            // Inserts before the last entry, which is treated as the footer, and itemCount
            // excludes that entry. For example, 10 items plus the footer make 11 entries;
            // appending 10 gives 21 entries and itemCount 20. totalCount 25 then keeps loading,
            // and totalCount 20 ends the list.
            dataList.addAll(dataList.size() - 1, bean.dataList);
            itemCount = dataList.size() - 1;
            if (bean.totalCount > itemCount) {
                refreshRecycleView.showLoading();
            } else {
                // showError() sets the no-more footer (1021).
                refreshRecycleView.showError();
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Nullable
    @Override
    public Context getContext() {
        // Returns the host activity, so the result is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void onLoadMoreRequested() {
        // The first argument is the number of loaded items, not a page number, and 10 more items
        // are requested.
        presenter.loadPage(itemCount, 10);
    }
}
