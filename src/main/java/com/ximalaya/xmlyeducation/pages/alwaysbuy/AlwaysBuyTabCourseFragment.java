/*
 * A tab that lists the user's purchased courses. onCreateView builds the list and creates a
 * CourseRecordsPresenterImpl; the presenter field is set only through setPresenter. onStart calls
 * presenter.destroy(), which in CourseRecordsPresenterImpl shows loading and starts a load, and
 * pull-to-refresh loads again. Results come back as showCourseRecords, which replaces the whole
 * list and adds a footer, or as showStatus. Code 10 there puts a network-error child fragment with
 * retry in place, and code 12 puts an empty-purchases page in place whose button opens the
 * discover page.
 */
package com.ximalaya.xmlyeducation.pages.alwaysbuy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsDataBean;
import com.ximalaya.xmlyeducation.pages.common.BaseErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemLongClickListener;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.CourseItemBinder;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.StringItemBinder;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class AlwaysBuyTabCourseFragment extends BaseTabFragment implements AlwaysBuyContract.CourseRecordsView, SwipeRefreshListener {

    public static final String TAG = "AlwaysBuyTabCourseFragment";
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private List items;
    private AlwaysBuyContract.CoursePresenter presenter;

    private SwipeToLoadLayout refreshLayout;
    /**
     * Set to the size of the last list shown and reset to 0 on refresh.
     */
    private int loadedCount;
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history_tab_course, container, false);
        // The instance is not kept here; this fragment reaches it only through the presenter field
        // that setPresenter fills.
        new CourseRecordsPresenterImpl(this, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        refreshLayout.setOnRefreshListener(this);
        items = new ArrayList();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        CourseItemBinder itemBinder = new CourseItemBinder(getActivity());
        itemBinder.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        adapter = new MultiTypeAdapter();
        // Three row types are used: purchased-course records, one StateCode footer, and String
        // rows.
        adapter.register(CourseRecordEntity.class, itemBinder);
        adapter.register(StateCode.class, new FooterBinder());
        adapter.register(String.class, new StringItemBinder());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter must already be set by this point. Because this runs on every start, the
        // list is fetched again each time the fragment becomes visible.
        presenter.destroy();
    }

    @Override
    public void onRefresh() {
        // Reloads with the same fixed request; the presenter clears the refresh spinner when the
        // response is handled.
        loadedCount = 0;
        presenter.loadCourseRecords();
    }

    @Override
    public void setPresenter(AlwaysBuyContract.CoursePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void showCourseRecords(CourseRecordsDataBean recordsDataBean) {
        // A null or empty response leaves the current items as they are. In the empty case the
        // presenter shows status 12 and never calls this method.
        if (recordsDataBean == null ||
                recordsDataBean.dataList == null ||
                recordsDataBean.dataList.size() == 0) {
            return;
        }

        loadedCount = recordsDataBean.dataList.size();
        items.clear();
        items.addAll(recordsDataBean.dataList);
        // A StateCode footer row follows the records, so three records give four items.
        items.add(new StateCode(1021));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showStatus(int statusCode, int messageResId, @Nullable String message, @Nullable View.OnClickListener listener) {
        // Only codes 10 and 12 are handled. CourseRecordsPresenterImpl sends 10 when the request
        // fails and 12 when the list is empty or ret is nonzero; any other code is ignored.
        if (statusCode == 10) {
            initEmptyView();
        } else if (statusCode == 12){
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // The child fragment manager needs this fragment attached, and network results can arrive
        // after it has been detached.
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            BaseErrorFragment fragment = BaseErrorFragment.newInstance(R.layout.layout_error_buy_empty);
            fragment.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发现页
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_good_course"));
                    startActivity(intent);
                }
            });
            transaction.replace(getContentFrameId(), fragment);
            // Results can arrive after state has been saved, and commitAllowingStateLoss does not
            // throw in that case; the transaction may then be lost.
            transaction.commitAllowingStateLoss();
        }
    }

    private void initEmptyView() {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            final BaseStatusFragment statusFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error);
            statusFragment.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the error page first, then calls destroy, which shows loading and
                    // fetches the records again.
                    removeFragment(statusFragment, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.destroy();
                        }
                    });
                }
            });
            transaction.replace(getContentFrameId(), statusFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Commits the removal and then calls the listener on the same thread, passing a null View.
     */
    private void removeFragment(Fragment fragment, View.OnClickListener listener) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        if (listener != null) {
            listener.onClick(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CourseRecordsPresenterImpl.release has an empty body.
        presenter.release();
    }

    @Override
    public int getContentFrameId() {
        // Both status fragments replace whatever is in this container.
        return R.id.layout_container;
    }

}
