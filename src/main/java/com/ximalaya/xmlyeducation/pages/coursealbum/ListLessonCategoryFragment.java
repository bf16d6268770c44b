/*
 * Shows a course's lessons in a paged RecyclerView and keeps each row's playback, download and
 * progress marks in step with the player and payment callbacks. A presenter loads pages and calls
 * back showLessonList for a full load and appendLessonList for later pages; both write into the
 * lessons list that the RefreshAdapter displays, and loadedCount becomes the offset of the next
 * page. The fragment listens to the player from onViewCreated until onDetach, and it registers as
 * the pay listener in onCreateView. The playback and pay progress callbacks update the adapter's
 * selected row and only ever raise its value.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.RankLessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.common.PartLoadingFragment;
import com.ximalaya.xmlyeducation.pages.common.PartNetworkErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.coursealbum.adapter.ChapterAdapter;
import com.ximalaya.xmlyeducation.pages.coursealbum.adapter.CourseAlbumAudioAdapter;
import com.ximalaya.xmlyeducation.pages.coursealbum.multidownload.MultiDownloadActivity;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.AccountHelper;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class ListLessonCategoryFragment extends BaseTabFragment implements
        View.OnClickListener,
        IXmPlayerStatusListener,
        PayListener,
        CourseAlbumContract.LessonListView,
        LoadMoreListener {
    public final String TAG = ListLessonCategoryFragment.class.getSimpleName();

    private View toTopButton;
    /**
     * Vertical pixels scrolled since the last full load, summed from onScrolled deltas;
     * showLessonList resets it to 0 when it jumps back to the top.
     */
    private int scrollOffset;

    /**
     * adapter
     */
    private RefreshAdapter adapter;
    /**
     * Binder for RankLessonBean rows; it is also asked for the playing lesson id, the selected
     * position and whether an album is the current course, and it holds the download status map.
     */
    private CourseAlbumAudioAdapter lessonAdapter;
    private RefreshRecycleView recyclerView;

    /**
     * view
     */
    private TextView countText;
    private TextView orderText;
    private View downloadLayout;
    private View orderLayout;
    private ImageView orderIcon;
    private View contentFrame;

    /**
     * params
     */
    private int type = -1;
    /**
     * Current sort direction, flipped by the order toggle; initEmptyView reports it as 1 for
     * ascending and 0 for descending.
     */
    private boolean ascending = true;
    private long courseId;
    /**
     * totalCount comes from the first page's response; loadedCount counts the lessons loaded so
     * far and is the offset of the next page request.
     */
    private int totalCount, loadedCount;
    /**
     * The same list object is handed to the RefreshAdapter through setItems, so changes here show
     * after a notify call; appendLessonList treats its last element as a non-lesson entry and
     * inserts before it.
     */
    private List lessons;

    /**
     * Variables
     */
    private CourseProvider host;
    private CourseAlbumContract.LessonPresenter presenter;
    private XmPlayerManager player;
    private LinearLayoutManager layoutManager;

    /**
     * Read from the arguments (default 1) and added unchanged as the canPlayDrag extra to every
     * intent this fragment starts.
     */
    public int canPlayDrag = 1;
    boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are required because getArguments() is used without a null check; a missing
        // courseId becomes -1.
        courseId = getArguments().getLong("courseId", -1);

        canPlayDrag = getArguments().getInt("canPlayDrag", 1);
        type = getArguments().getInt("type", -1);
        //流程控制
        presenter = new CourseAlbumLessonPresenter(this);

        player = XmPlayerManager.getInstance(getActivity());
        // Registers on the shared registry so that onPayProgress and onPaySuccess reach this
        // fragment.
        PayCallbackRegistry.getInstance().setPayListener(this);
        return inflater.inflate(R.layout.fragment_course_album_tab_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        presenter.destroy();

        // Paired with removePlayerStatusListener in onDetach; while registered, the player
        // callbacks below drive the row highlight and progress.
        player.addPlayerStatusListener(this);

        // Marks the row of a sound that was already playing when this view was created.
        PlayableModel currSound = player.getCurrSound(false);
        if (currSound != null) {
            lessonAdapter.setPlayingLessonId(currSound.getDataId());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CourseProvider) {
            host = (CourseProvider) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Stops player callbacks after detaching, because several of them cast and call the host
        // activity.
        player.removePlayerStatusListener(this);
    }

    private void initViews(View root) {

        adapter = new RefreshAdapter();

        lessonAdapter = new CourseAlbumAudioAdapter(getActivity());
        // A row tap plays the lesson at that position through playLesson, which passes it to the
        // presenter.
        lessonAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LessonBean lesson = (LessonBean) lessons.get(position);
                playLesson(lesson);
            }
        });
        // Item classes map to binders: RankLessonBean rows use lessonAdapter and ChapterBean rows
        // use ChapterAdapter.
        adapter.register(RankLessonBean.class, lessonAdapter);
        adapter.register(ChapterBean.class, new ChapterAdapter());
        lessons = new ArrayList();
        adapter.setItems(lessons);

        recyclerView = root.findViewById(R.id.recycler_lesson);
        countText = root.findViewById(R.id.tv_count);
        downloadLayout = root.findViewById(R.id.layout_download);
        orderLayout = root.findViewById(R.id.layout_order);
        orderText = root.findViewById(R.id.tv_order_name);
        orderIcon = root.findViewById(R.id.iv_order);

        contentFrame = root.findViewById(getContentFrameId());

        toTopButton = root.findViewById(R.id.to_top);
        toTopButton.setOnClickListener(this);

        // Connects the refresh view to this fragment for load-more requests, and to the adapter
        // for footer updates and data access.
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        downloadLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: if thumbnailSize were 300, three scrolls of dy 120 would reach 360 and
                // show the button; negative dy while scrolling back up lowers the offset until the
                // button hides again.
                scrollOffset += dy;
                if (scrollOffset > AppConfig.thumbnailSize) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_top:
                recyclerView.scrollToPosition(0);
                break;
            case R.id.layout_download:
                FragmentActivity activity = getActivity();
                // Download needs the current course from a hosting CourseAlbumActivity and the
                // user's access to it; otherwise the tap does nothing.
                if (activity == null || !(activity instanceof CourseAlbumActivity)) {
                    return;
                }
                CourseBean course = ((CourseAlbumActivity) activity).getCurrentCourse();
                if (course != null) {
                    boolean b = AccountHelper.canAccessCourse(activity, course);
                    if (b) {
                        // onActivityResult matches request code 1000 and rebuilds the download
                        // status map when this screen returns RESULT_OK.
                        MultiDownloadActivity.Companion.start(this, course, 1000);
                    }
                }
                break;

            case R.id.layout_order:
                ascending = !ascending;
                updateOrderLabel();
                presenter.refreshLessons();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // adapter is null only before initViews has run, so a result that arrives before the view
        // exists is skipped.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && adapter != null) {
            LongSparseArray<Integer> progressMap = buildProgressMap();
            lessonAdapter.setStatusMap(progressMap);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateOrderLabel() {
        if (ascending) {
            orderIcon.setImageResource(R.drawable.icon_order_asc);
            orderText.setText("正序");
        } else {
            orderIcon.setImageResource(R.drawable.icon_order_desc);
            orderText.setText("倒序");
        }
    }

    /**
     * Does nothing while the list is empty; otherwise the presenter handles playback and a
     * start-or-resume-study click is recorded.
     */
    public void playLesson(LessonBean lesson) {
        if (lessons != null && lessons.size() > 0) {

            presenter.playLesson(lesson);

            SimpleTrackHelper.Companion.getInstance().recordClickStartOrResumeStudy();
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        // Returns the hosting activity, so callers get an Activity, or null once the fragment is
        // detached.
        return getActivity();
    }

    @Override
    public void attach(CourseAlbumContract.LessonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public long getCourseId() {
        return this.courseId;
    }


    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    @NonNull
    @Override
    protected Fragment createLoadingFragment() {
        return PartLoadingFragment.newInstance();
    }

    @Override
    public void showLoading() {
        setContentFragment(PartLoadingFragment.newInstance());
    }

    @Override
    public void showStatus(int statusCode, int what, String message, @Nullable final View.OnClickListener listener) {
        // Codes 21 and 10 replace the content with a network-error page whose retry button
        // forwards to the given listener, if there is one; every other code goes to the base
        // class.
        if (statusCode == 21 || statusCode == 10) {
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
        } else {
            super.showStatus(statusCode, what, message, listener);
        }
    }

    @Override
    public void showLessonList(ListLessonFeedDataBean data) {
        // A missing or empty page returns early and leaves the current rows, counts and footer as
        // they were.
        if (data == null || data.dataList == null || data.dataList.size() == 0) {
            return;
        }
        scrollOffset = 0;
        totalCount = data.totalCount;
        loadedCount = data.dataList.size();

        lessons.clear();
        lessons.addAll(data.dataList);
        // Example: with totalCount 45 and a first page of 20, the footer gets 1010 and the next
        // load-more request asks for offset 20; a page that already covers totalCount gets 1021
        // instead.
        if (data.totalCount > loadedCount) {
            recyclerView.addLoadMoreItem(1010);
        } else {
            recyclerView.addLoadMoreItem(1021);
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        // Rebuilt on every full load so the download marks match the new rows; it is null when
        // nothing is stored locally.
        LongSparseArray<Integer> statusMap = buildProgressMap();
        lessonAdapter.setStatusMap(statusMap);
    }

    @Override
    public void appendLessonList(ListLessonFeedDataBean data) {
        if (data != null && data.dataList != null && data.dataList.size() != 0) {// 有数据

            // Example: 20 lessons plus the trailing entry make size 21; adding 20 more gives size
            // 41, and loadedCount becomes 40 because the last element is not counted.
            lessons.addAll(lessons.size() - 1, data.dataList);

            loadedCount = lessons.size() - 1;
            recyclerView.showLoading();

        } else if (data == null) {//空数据
            // The footer's failed state (1001).
            recyclerView.showNoMore();
        } else {// 无更多数据
            // The footer's no-more state (1021), as a fully loaded first page gets.
            recyclerView.showError();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public int initEmptyView() {
        return ascending ? 1 : 0;
    }


    @Override
    public void showCourse(CourseBean course) {// 课程信息展示

        // A static flag on CourseAlbumActivity picks the layout. A course still updating shows its
        // updated and total counts and hides the order toggle; a finished course shows one count
        // and shows the toggle. A null course prints 0.
        if (CourseAlbumActivity.isUpdating) {
            String s1 = String.format("已更新%d课时", course != null ? course.updateCount : 0);

            String s2 = String.format("共计%d课时", course != null ? course.totalCount : 0);

            String result = s1 + "/" + s2;

            countText.setText(result);

            orderLayout.setVisibility(View.GONE);
        } else {// 已更新完毕的课程

            String s1 = String.format("已有%d个课时", course != null ? course.updateCount : 0);

            countText.setText(s1);
            orderLayout.setVisibility(View.VISIBLE);
        }
    }


    @Nullable
    @Override
    public CourseBean getCourse() {
        return host != null ? host.getCourse() : null;
    }

    @Override
    public int getLessonCount() {
        return type;
    }

    //<editor-fold desc="播放下载">

    @Override
    public void showLesson(LessonBean lesson) {
        // 打开视频播放器
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer"));

        // The lesson id and drag flag travel as extras on a custom-scheme view intent that opens
        // the player screen.
        intent.putExtra("lessonId", lesson.lessonId);

        intent.putExtra("canPlayDrag", canPlayDrag);
        startActivity(intent);
    }

    @Override
    public void openIntent(final Intent intent) {

        // Every intent built elsewhere also gets the drag flag before it starts.
        intent.putExtra("canPlayDrag", canPlayDrag);
        startActivity(intent);
    }

    public LongSparseArray<Integer> buildProgressMap() {
        // 构建下载进度
        List<DownloadRecord> localRecords = presenter.getLocalLessons(courseId);
        // Stays null when there are no local download records, so callers pass null rather than an
        // empty map to setStatusMap. Keys are real content ids; values are the stored download
        // progress.
        LongSparseArray<Integer> map = null;
        if (localRecords != null && localRecords.size() != 0) {
            map = new LongSparseArray<>();
            for (DownloadRecord record : localRecords) {
                map.put(record.getRealContentId(), record.getDownloadProgress());
            }
        }
        return map;
    }

    //</editor-fold>

    public BroadcastReceiver lessonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until the adapter exists; both extras must be present (not -1) before the
            // data value is stored for that lesson id.
            if (lessonAdapter == null || intent == null) {
                return;
            }

            long lessonId = intent.getLongExtra("lessonId", -1);
            int data = intent.getIntExtra("data", -1);
            if (lessonId != -1 && data != -1) {
                lessonAdapter.putPosition(lessonId, data);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Redraws every row on each start so that state changed while stopped is shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared StageCache when this fragment is destroyed.
        StageCache.getInstance().clear();
    }


    //<editor-fold desc="播放接口">

    @Override
    public void onPlayStart() {
        System.out.println("lifecrop          onPlayStart()");

        // Requires the host to be a CourseAlbumActivity, which marks the course as studied when
        // playback starts.
        CourseAlbumActivity activity = (CourseAlbumActivity) getActivity();
        activity.markStudied();
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayStop() {
        System.out.println("lifecrop          onPlayStop()");
    }

    @Override
    public void onSoundPlayComplete() {

        System.out.println("lifecrop          onSoundPlayComplete()");

        XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());

        // With no current play URL, PlayerUtils reloads the current playback before the row is
        // updated.
        if(TextUtils.isEmpty(playerManager.getCurPlayUrl())){
            PlayerUtils.reloadCurrentPlayback(getActivity());
        }
        int position = lessonAdapter.getSelectedPosition();
        Track currSound = (Track) playerManager.getCurrSound(false);

        long playingLessonId = lessonAdapter.getPlayingLessonId();
        long dataId = currSound.getDataId();
        // Lesson-kind tracks from another album end the method here, so another course's
        // completion leaves these rows alone; tracks of other kinds go on to the update.
        if ("lesson".equals(currSound.getKind())) {
            long albumId = currSound.getAlbum().getAlbumId();


            if (lessonAdapter.isCurrentLesson(albumId)) {
                // 同一个课程
            } else {//不同课程
                return;
            }
        }
        try {
            // Completion sets the selected row to 100 and asks the activity to refresh course
            // data; a bad position or a row of another type throws, and the exception is caught
            // and logged.
            RankLessonBean lessonBean = (RankLessonBean) lessons.get(position);
            lessonBean.progress = 100.0;
            adapter.notifyItemChanged(position);
            // 同步课程进度
            CourseAlbumActivity act = (CourseAlbumActivity) getActivity();
            act.refreshAfterPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Moves the playing highlight to the new track's data id and redraws all rows; the
        // activity refresh runs even when curModel is null.
        if (curModel != null) {
            lessonAdapter.setPlayingLessonId(curModel.getDataId());
            adapter.notifyDataSetChanged();
        }

        CourseAlbumActivity activity = (CourseAlbumActivity) getActivity();
        activity.refreshAfterPay();

        System.out.println("lifecrop          onSoundSwitch()");
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

        // The integer division happens before ceil, so progress is a whole percentage rounded
        // down. Example: currPos 1500 and duration 4000 give 150000/4000 = 37, so progress is
        // 37.0.
        double progress = Math.ceil(currPos * 100 / duration);

        XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());
        int currentIndex = playerManager.getCurrentIndex();
        Track currSound = playerManager.getTrack(currentIndex);

        long playingLessonId = lessonAdapter.getPlayingLessonId();
        long dataId = currSound.getDataId();

        // Only progress for the track the adapter marks as playing updates a row.
        if (playingLessonId != dataId) {
            return;
        }

        if ("lesson".equals(currSound.getKind())) {
            long albumId = currSound.getAlbum().getAlbumId();


            if (lessonAdapter.isCurrentLesson(albumId)) {
                // 同一个课程
            } else {//不同课程
                return;
            }
        }

        int position = lessonAdapter.getSelectedPosition();
        try {
            RankLessonBean lessonBean = (RankLessonBean) lessons.get(position);
            int ceil = (int) Math.ceil(lessonBean.progress);
            // Progress only rises. Example: a row at 37.2 has a ceiling of 38, so a reported 37 or
            // 38 is dropped and 39 is applied.
            if (ceil >= progress) {
                return;
            }
            lessonBean.progress = progress;
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("lifecrop          onPlayProgress()   ");

    }

    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //</editor-fold>
    @Override
    public void onLoadMoreRequested() {
        // Asks for the next 20 lessons, starting at loadedCount.
        presenter.loadPage(loadedCount, 20);
    }

    //<editor-fold desc="支付进度回调">

    @Override
    public void onPayProgress(double progress, long dataId) {
        // Applies payment-side progress to the selected row with the same only-rise rule as
        // playback; a row already at exactly 100 stays at 100 even if a larger value arrives.
        int position = lessonAdapter.getSelectedPosition();
        try {
            RankLessonBean rankLessonBean = (RankLessonBean) lessons.get(position);

            double pro = rankLessonBean.progress;
            int ceil = (int) Math.ceil(pro);
            if (ceil >= progress) {
                return;
            }
            if (pro != 100.0) {
                rankLessonBean.progress = progress;
            } else {
                rankLessonBean.progress = 100.0;
            }

            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaySuccess() {

        // Payment success marks the selected row complete and has the activity reload course data;
        // a missing row or one of the wrong type throws, and the exception is caught and logged.
        int position = lessonAdapter.getSelectedPosition();
        try {
            RankLessonBean rankLessonBean = (RankLessonBean) lessons.get(position);
            rankLessonBean.progress = 100.0;
            adapter.notifyItemChanged(position);

            // 刷新课程
            CourseAlbumActivity activity = (CourseAlbumActivity) getActivity();
            activity.refreshAfterPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //</editor-fold>

}
