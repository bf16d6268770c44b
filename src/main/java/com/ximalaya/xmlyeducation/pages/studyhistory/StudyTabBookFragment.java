/*
 * Book tab of the study history screen: a single-column RecyclerView of book records with a
 * swipe-to-refresh layout, driven by a StudyHistoryContract.BookPresenter. showBookRecords fills a
 * shared items list with records plus one footer, and the host StudyHistoryActivity gets the
 * record count for its tab title. Tapping a record opens the audio detail page and plays the
 * records from that position on an io runner. Long-pressing asks for confirmation and then deletes
 * by bookId. Error and empty states replace the content frame with child fragments.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.BookRecordsDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.BaseErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemLongClickListener;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.BookItemBinder;
import com.ximalaya.xmlyeducation.pages.studyhistory.adapter.StringItemBinder;
import com.ximalaya.xmlyeducation.track.TrackConverter;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class StudyTabBookFragment extends BaseTabFragment implements StudyHistoryContract.BookView, SwipeRefreshListener {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Shared with the adapter: the book records in order, followed by one StateCode footer once
     * data has loaded.
     */
    private List items;
    /**
     * Number of book records without the footer; it is reported to the activity after each load or
     * removal.
     */
    private int itemCount;
    private SwipeToLoadLayout swipeLayout;
    private StudyHistoryContract.BookPresenter presenter;
    private MultiTypeAdapter adapter;
    private BookItemBinder bookRecordBinder;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this tab becomes visible, a study-history page start is recorded with the
        // from-page from the arguments, or "" when none is found.
        if(isVisibleToUser) {
            String fromPageToBundle = "";
            Bundle bundle = getArguments();
            if(bundle != null) {
                fromPageToBundle = SimpleTrackHelper.Companion.getFromPageFromBundle(bundle);
            }
            if(fromPageToBundle == null)
                fromPageToBundle = "";
            SimpleTrackHelper.Companion.getInstance().recordStartStudyHistoryPage("play_record_book",fromPageToBundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_history_tab_book, container, false);
        // The new presenter is not kept here; the presenter field is set only through
        // setPresenter.
        new BookRecordsPresenter(this, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        items = new ArrayList();
        // Span count 1 together with the lookup below, which returns 1 for every position, makes
        // this a plain single-column list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        adapter = new MultiTypeAdapter();
        bookRecordBinder = new BookItemBinder(getActivity());
        bookRecordBinder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // The adapter's position indexes items directly, so the record rows line up with
                // list positions.
                BookRecordEntity dataBean = (BookRecordEntity) items.get(position);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                intent.putExtra("bookId", dataBean.bookId);
                // the last item is the footer
                intent.putExtra("totalCount", items.size() - 1);
                startActivity(intent);
                // The copy drops the footer and is taken on the UI thread, so later changes to
                // items do not reach the background task; position is the track to start from.
                final List records = new ArrayList(items.subList(0, items.size() - 1));
                IoTaskRunner.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtils.playTrackList(TrackConverter.bookRecordsToTracks(records), position, true);
                    }
                });
            }
        });
        bookRecordBinder.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position) {
                // The record is looked up by position only when the user confirms, and deletion
                // goes by bookId; removeBookRecord updates the list afterward.
                new CustomDialog.DialogBuilder(getActivity()).setTitleRes(R.string.text_confirm_delete).setMessageRes(R.string.text_delete_history_content).setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookRecordEntity dataBean = (BookRecordEntity) items.get(position);
                        presenter.deleteBookRecord(dataBean.bookId);
                    }
                }).setNegativeButton(R.string.text_cancel, null).setCancelable(true).show();
                return true;
            }
        });
        // Each item class maps to one binder: records, the StateCode footer, and plain strings.
        adapter.register(BookRecordEntity.class, bookRecordBinder);
        adapter.register(StateCode.class, new FooterBinder());
        adapter.register(String.class, new StringItemBinder());
        adapter.setItems(items);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.destroy();
    }

    @Override
    public void onRefresh() {
        // The count is reset before reloading; showBookRecords sets it again when data arrives.
        itemCount = 0;
        presenter.loadBookRecords();
    }

    @Override
    public void setPresenter(StudyHistoryContract.BookPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBookRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void showBookRecords(BookRecordsDataBean data) {
        // Null or empty data leaves the current list and count unchanged.
        if (data != null && data.dataList != null && data.dataList.size() != 0) {
            itemCount = data.dataList.size();
            items.clear();
            items.addAll(data.dataList);
            // The footer goes last, so the record count is always items.size() minus one after a
            // load.
            items.add(new StateCode(1021));
            adapter.notifyDataSetChanged();
            ((StudyHistoryActivity) getActivity()).setBookCount(itemCount);
        }
    }

    @Override
    public void removeBookRecord(long bookId) {
        int index = -1;
        Object mode;
        if(items!=null) {
            // The scan does not stop early, so if a bookId appears twice, the last match is
            // removed.
            for(int i=0;i<items.size();i++) {
                mode = items.get(i);
                if(mode instanceof BookRecordEntity) {
                    if(((BookRecordEntity) mode).bookId==bookId) {
                        index = i;
                    }
                }
            }

        }

        if(index!=-1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
            itemCount--;
            ((StudyHistoryActivity) getActivity()).setBookCount(itemCount);
            // Only the footer left means no records, e.g. 1 record plus the footer is 2 items, and
            // removing it leaves 1, so the empty view is shown.
            if (items.size() <= 1) {
                initEmptyView();
            }
        }
    }

    @Override
    public void showBookError() {
        ToastUtils.showToast(MainApplication.getInstance(),"删除失败，请稍后重试",Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.releaseBookPresenter();
    }

    @Override
    public void showStatus(int status, int msgType, @Nullable String msg, @Nullable View.OnClickListener listener) {
        // Status 10 shows the network error page and 12 the empty page; any other status is
        // ignored.
        if (status == 10) {
            showNetworkError();
        } else if (status == 12) {
            initEmptyView();
        }
    }

    private void initEmptyView() {
        // The guard skips the transaction when the fragment is not attached, since the child
        // fragment manager needs an attached fragment.
        if (!isAdded()) return;
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        BaseErrorFragment fragment = BaseErrorFragment.newInstance(R.layout.layout_error_study_empty);
        // The retry button on the empty page opens the book list screen instead of reloading.
        fragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://booklist"));
                startActivity(intent);
            }
        });
        transaction.replace(getContentFrameId(), fragment);
        // Committing while allowing state loss lets this run after the state has been saved, e.g.
        // from a late network callback.
        transaction.commitAllowingStateLoss();
    }

    public void showNetworkError() {
        if (!isAdded()) return;
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        final BaseStatusFragment statusFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error);
        statusFragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry first removes the error page and then runs the listener, which calls
                // presenter.destroy().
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

    private void removeFragment(Fragment fragment, View.OnClickListener listener) {
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        // The listener runs right after the commit is requested and gets a null View, so it must
        // not use its argument.
        if (listener != null) {
            listener.onClick(null);
        }
    }

    @Override
    public int getContentFrameId() {
        // Both status pages replace the content of this container.
        return R.id.layout_container;
    }
}
