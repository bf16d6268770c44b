/*
 * Shows the user's liked lessons and books in one paged, pull-to-refresh list and follows playback
 * to highlight the current lesson. onCreate builds a RefreshAdapter over the shared favorItems
 * list and registers a lesson row adapter and a book row adapter by item class. The presenter
 * hands itself in through setPresenter and then drives showList, appendList, removeFavor and the
 * status screens, while loadedCount and totalCount decide whether a further page is requested.
 * After a load, appendList and removeFavor treat the last slot of favorItems as the trailing
 * load-more item. A player status listener is added in onCreate and removed in onDestroy.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemLongClickListener;
import com.ximalaya.xmlyeducation.track.TrackConverter;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MineFavorActivity extends BaseFragmentStatusLoaderActivity<ToolbarHelper>
        implements IXmPlayerStatusListener, FavorContract.FavorView, LoadMoreListener, SwipeRefreshListener {

    private XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
    private LessonAdapter lessonAdapter;
    private RefreshRecycleView recycleView;
    private boolean refreshing;
    private SwipeToLoadLayout swipeLayout;
    private RefreshAdapter adapter;
    /**
     * Raw list shared by reference with the RefreshAdapter, so every change made here needs a
     * notify call before the list redraws.
     */
    private List favorItems;
    private FavorContract.FavorPresenter presenter;
    /**
     * Count of real items loaded so far, used as the offset of the next page request.
     */
    private int loadedCount;
    /**
     * Total reported by the last full load; paging stops once loadedCount reaches it.
     */
    private int totalCount = 0;

    @NonNull
    private String getFromPage() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        String fromPage = intent.getStringExtra("extra_string_from_page");
        if (fromPage == null) {
            return "";
        }
        return fromPage;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favor);
        getTitleBar().setTitle("我的喜欢");

        recycleView = findViewById(R.id.recycle_list);
        swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        adapter = new RefreshAdapter();
        favorItems = new ArrayList();
        // The adapter holds this same list object, so later clear and addAll calls on favorItems
        // change what it shows.
        adapter.setItems(favorItems);
        recycleView.setAdapter(adapter);
        recycleView.setIUpdateFooter(adapter);
        recycleView.setIGetData(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);

        lessonAdapter = new LessonAdapter(this);
        FavorBookAdapter favorBookAdapter = new FavorBookAdapter(this);

        lessonAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A negative position is dropped before favorItems is indexed.
                if (position < 0) {
                    return;
                }
                LessonBean lesson = (LessonBean) favorItems.get(position);
                // Opens the audio detail screen through a URI intent, passing the lesson's course
                // id, lesson id and list position.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", AudioPlayContract.TYPE_LESSON);
                intent.putExtra("courseId", lesson.courseId);
                intent.putExtra("lessonId", lesson.lessonId);
                intent.putExtra("lessonPosition", position);
                startActivity(intent);
            }
        });
        lessonAdapter.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                // A long press asks for confirmation first; only the positive button calls
                // cancelFavor with type 3, the code that removeFavor matches against lesson ids.
                new CustomDialog.DialogBuilder(MineFavorActivity.this)
                        .setTitleRes(R.string.text_confirm_cancel_like)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LessonBean bean = (LessonBean) favorItems.get(position);
                                presenter.cancelFavor(bean, 3);
                            }
                        }).setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true)
                        .show();
                return true;
            }
        });
        favorBookAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Tapping a book plays it at once as a one-track list starting at index 0, with no
                // detail screen.
                PlayerUtils.playTrackList(Arrays.asList(TrackConverter.bookToTrack((BookBean) favorItems.get(position))), 0, true);
            }
        });
        favorBookAdapter.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                // Same confirmation flow as for lessons, but with type 2, which removeFavor
                // matches against book ids.
                new CustomDialog.DialogBuilder(MineFavorActivity.this)
                        .setTitleRes(R.string.text_confirm_cancel_like)
                        .setPositiveButton(R.string.text_btn_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookBean bean = (BookBean) favorItems.get(position);
                                presenter.cancelFavor(bean, 2);
                            }
                        }).setNegativeButton(R.string.text_cancel, null)
                        .setCancelable(true)
                        .show();
                return true;
            }
        });

        // Rows are dispatched by item class, so favorItems may mix LessonBean and BookBean
        // entries.
        adapter.register(LessonBean.class, lessonAdapter);
        adapter.register(BookBean.class, favorBookAdapter);

        // Load-more requests from the list come back to onLoadMoreRequested.
        recycleView.setIRefreshMoreData(this);

        // The current sound's id seeds the lesson highlight, so the first bind already marks the
        // playing lesson.
        playerManager.addPlayerStatusListener(this);
        PlayableModel model = playerManager.getCurrSound(false);
        if (model != null) {
            lessonAdapter.setPlayingLessonId(model.getDataId());
        }

        /**
         * init Presenter
         */
        new FavorPresenterImpl(this).destroy();
        // Records a page-start event with the caller page read from the intent.
        SimpleTrackHelper.Companion.getInstance().recordStartMyFavoritePage(getFromPage());
    }

    @Override
    public void setPresenter(FavorContract.FavorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean loading) {
        // A repeated call with the same state returns early. onRefresh sets refreshing to true
        // directly, so a following setLoading(true) does nothing here, while setLoading(false)
        // still stops the spinner and redraws the list.
        if (refreshing == loading) {
            return;
        }
        refreshing = loading;
        swipeLayout.setRefreshing(loading);
        if (!loading) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showList(ListLessonFeedDataBean dataBean) {
        // A missing or empty result leaves the current list as it is; the empty screen comes only
        // from showNoFavor.
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            return;
        }
        // Example: totalCount 25 with 10 items received gives loadedCount 10 and adds the
        // load-more item with 1010; totalCount 10 with 10 received adds it with 1021.
        loadedCount = dataBean.dataList.size();
        favorItems.clear();
        favorItems.addAll(dataBean.dataList);
        totalCount = dataBean.totalCount;
        if (dataBean.totalCount > loadedCount) {
            recycleView.addLoadMoreItem(1010);
        } else {
            recycleView.addLoadMoreItem(1021);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: loadedCount 10 and totalCount 25 request loadPage(10, 10); once loadedCount
        // reaches 25, no request is made and the footer is set with 1021 and showError.
        if (loadedCount < totalCount) {
            presenter.loadPage(loadedCount, 10);
        } else {
            recycleView.addLoadMoreItem(1021);
            recycleView.showError();
        }

    }

    @Override
    public void onRefresh() {
        // Resets the offset and marks refreshing before asking the presenter for the first page
        // again.
        loadedCount = 0;
        refreshing = true;
        presenter.loadFavors();
    }

    @Override
    public void appendList(ListLessonFeedDataBean dataBean) {
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            // A null result shows the no-more footer, while a non-null result with an empty list
            // shows the error footer.
            if (dataBean == null) {
                recycleView.showNoMore();
            } else {
                recycleView.showError();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // insert before the trailing load-more item
        favorItems.addAll(favorItems.size() - 1, dataBean.dataList);
        // Recomputed from the list minus its trailing slot: 10 items plus the footer (11) plus 10
        // new items gives 21 entries and a loadedCount of 20.
        loadedCount = favorItems.size() - 1;
        recycleView.showLoading();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoFavor() {
        FragmentManager fm = getSupportFragmentManager();
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved,
        // for example when a response arrives while the screen is in the background.
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = new NoneFavorFragment();
        // The empty screen replaces whatever sits in the content frame.
        ft.replace(getContentFrameId(), fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showNetworkError() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        final BaseStatusFragment fragment =
                BaseStatusFragment.newInstance(R.layout.fragment_network_error, false);
        // Retry takes this error screen off the content frame through removeStatusFragment.
        fragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStatusFragment(fragment);
            }
        });
        ft.replace(getContentFrameId(), fragment);
        ft.commitAllowingStateLoss();
    }

    private void removeStatusFragment(@NonNull BaseStatusFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
        presenter.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the player no longer calls back into this
        // activity.
        playerManager.removePlayerStatusListener(this);
    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    /**
     * This callback and the other empty player callbacks below are unused; only a sound switch
     * changes the list.
     */
    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Guards against a null current sound and against adapters not created yet.
        if (curModel == null || lessonAdapter == null || adapter == null) {
            return;
        }
        lessonAdapter.setPlayingLessonId(curModel.getDataId());
        // The whole list is redrawn because the positions of the old and new playing rows are not
        // tracked.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int i, int i1) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    @Override
    public void showDeleteFailed() {
        // Uses the application instance as the toast context.
        ToastUtils.showToast(MainApplication.getInstance(), "删除失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void removeFavor(long id, int type) {
        // Scans by type code; with duplicates the last match wins, an unknown code returns without
        // changes, and a null list leaves index at -1, so nothing is removed.
        int index = -1;
        if (favorItems != null) {
            if (type == 3) {
                for (int i = 0; i < favorItems.size(); i++) {
                    Object o = favorItems.get(i);
                    if (o instanceof LessonBean && ((LessonBean) o).lessonId == id) {
                        index = i;
                    }
                }
            } else if (type == 2) {
                for (int i = 0; i < favorItems.size(); i++) {
                    Object o = favorItems.get(i);
                    if (o instanceof BookBean && ((BookBean) o).bookId == id) {
                        index = i;
                    }
                }
            } else {
                return;
            }
        }
        if (index != -1) {
            favorItems.remove(index);
            // Notifies only the removed row, so the rest of the list is not rebound.
            adapter.notifyItemRemoved(index);

            // only the load-more item is left
            if (favorItems.size() <= 1) {
                showNoFavor();
            }
        }
    }
}
