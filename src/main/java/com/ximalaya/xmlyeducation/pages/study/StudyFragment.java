/*
 * Builds the study tab from three parts. A collapsing header holds download, history, bookshelf
 * and favorites entries plus a three-cover bookshelf preview, a one-page pager holds the
 * subscription list, and a training section sits in its own frame. StudyPresenterImpl loads the
 * lesson feed whenever its destroy method is called, which happens on activity creation, on
 * pull-to-refresh and on return from the bookshelf. A pull-to-refresh stops only after three
 * sources report in through refreshFlags: refresh, onRequestFinished and onSubscribeChanged. While
 * the tab is visible, a local broadcast carrying a message reloads the training data.
 */
package com.ximalaya.xmlyeducation.pages.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.coursealbum.AppBarStateChangeListener;
import com.ximalaya.xmlyeducation.pages.study.subscribe.RefreshableTab;
import com.ximalaya.xmlyeducation.pages.study.subscribe.SubscribeCourseFragment;
import com.ximalaya.xmlyeducation.pages.study.subscribe.SubscribeListener;
import com.ximalaya.xmlyeducation.pages.studyhistory.StudyHistoryActivity;
import com.ximalaya.xmlyeducation.pages.train.study.StudyTrainFragment;
import com.ximalaya.xmlyeducation.pages.train.study.TaskStateCallback;
import com.ximalaya.xmlyeducation.service.TaskMessageManager;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;
import com.ximalaya.xmlyeducation.widgets.TitleBar;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.List;

public class StudyFragment extends BaseLoaderFragment implements View.OnClickListener, StudyContract.StudyView, SubscribeListener, RefreshableTab, TaskStateCallback, SwipeRefreshListener {

    private StudyPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private SubscribeCourseFragment subscribeFragment;

    private AppBarLayout appBarLayout;
    private View downloadView;
    private View historyView;
    private View bookshelfView;

    private TextView totalBooksText;
    private ShapedImageView rightCover;
    private ShapedImageView middleCover;
    private ShapedImageView leftCover;

    @Nullable
    private SwipeToLoadLayout refreshLayout;
    // 各部分刷新完成标记，全部为 true 时结束下拉刷新
    private boolean[] refreshFlags = new boolean[]{false, false, false};

    /**
     * Created directly in onCreateView; setPresenter is left empty, so this is the only presenter
     * the fragment uses.
     */
    private StudyContract.StudyPresenter presenter;
    private ListLessonFeedDataBean feedData;

    /**
     * Cached by getTrainFragment so onCreateView, showError, onRefresh and the receiver all reach
     * one instance; getTip detaches it without clearing this field.
     */
    @Nullable
    private StudyTrainFragment trainFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_study, container, false);

        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.layout_appbar);
        // Pull-to-refresh is enabled only while the header is fully expanded; any other state,
        // partly collapsed included, turns it off.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int offset, State state) {
                if (state == State.EXPANDED) {
                    if (null != refreshLayout) {
                        refreshLayout.setRefreshEnabled(true);
                    }
                } else {
                    if (null != refreshLayout) {
                        refreshLayout.setRefreshEnabled(false);
                    }
                }
            }
        });

        downloadView = contentView.findViewById(R.id.ivDownload);
        historyView = contentView.findViewById(R.id.ivHistory);
        bookshelfView = contentView.findViewById(R.id.rl_my_bookshelf);

        totalBooksText = (TextView) contentView.findViewById(R.id.tv_total_books);
        rightCover = (ShapedImageView) contentView.findViewById(R.id.iv_bookshelf_right);
        middleCover = (ShapedImageView) contentView.findViewById(R.id.iv_bookshelf_middle);
        leftCover = (ShapedImageView) contentView.findViewById(R.id.iv_bookshelf_left);

        refreshLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        downloadView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        bookshelfView.setOnClickListener(this);
        contentView.findViewById(R.id.layout_favor).setOnClickListener(this);

        // getItem builds the subscription page through getSubscribeFragment, so the pager and
        // onRefresh share the cached instance.
        pagerAdapter = new StudyPagerAdapter(getChildFragmentManager());
        viewPager = contentView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // The presenter must exist before onActivityCreated, which calls destroy on it to start
        // the first feed load.
        presenter = new StudyPresenterImpl(this);

        // The training section is added once per view creation with a normal commit; showError
        // later re-adds the same instance.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        trainFragment = getTrainFragment();
        transaction.add(R.id.frameStudyTrain, trainFragment);
        transaction.commit();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // destroy on this presenter starts the lesson feed request; the results come back through
        // onRequestFinished and showLessonFeed on the main thread.
        presenter.destroy();
    }

    @Override
    protected void onEmptyViewCreated(TitleBar mTitleBar) {
        super.onEmptyViewCreated(mTitleBar);
        mTitleBar.removeAction("back");
    }

    /**
     * Gives the pager's page title: index 0 gets the subscription title and any other index
     * returns a fixed text.
     */
    private CharSequence findView(int index) {
        if (index != 0) {
            return "wtf";
        }
        return "我的订阅";
    }

    @Override
    public void onClick(View v) {
        // Download and history tag their intents with the learning page as source for tracking.
        // The bookshelf opens for result with request code 1000 so onActivityResult can reload the
        // feed, and favorites opens with no source tag.
        int id = v.getId();
        switch (id) {
            case R.id.ivDownload:
                Intent download = new Intent("android.intent.action.VIEW", Uri.parse("bily://mine_download"));
                SimpleTrackHelper.Companion.setFromPageToIntent("learning", download);
                startActivity(download);
                break;
            case R.id.ivHistory:
                Intent history = new Intent(getContext(), StudyHistoryActivity.class);
                SimpleTrackHelper.Companion.setFromPageToIntent("learning", history);
                startActivity(history);
                break;
            case R.id.rl_my_bookshelf:
                // 跳转到我的书架界面
                startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("bily://my_bookshelf")), 1000);
                break;
            case R.id.layout_favor:
                // 跳转到我的收藏界面
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("bily://mine_favor_list")));
                break;
            default:
                break;
        }
    }

    /**
     * Creates the subscription fragment once and wires this fragment as its SubscribeListener. A
     * null bundle leaves the existing arguments alone, and a non-null one replaces them on every
     * call.
     */
    private SubscribeCourseFragment getSubscribeFragment(@Nullable Bundle bundle) {
        if (null == subscribeFragment) {
            subscribeFragment = new SubscribeCourseFragment();
            subscribeFragment.setSubscribeListener((SubscribeListener) this);
        }
        if (bundle != null) {
            subscribeFragment.setArguments(bundle);
        }
        return subscribeFragment;
    }

    /**
     * Ignores a null bean or one with no dataList, which keeps the previous header. Otherwise it
     * stores the bean, shows totalCount in the book-count label and draws up to three covers.
     */
    @Override
    public void showLessonFeed(ListLessonFeedDataBean bean) {
        if (bean != null && bean.dataList != null) {
            feedData = bean;
            totalBooksText.setText("共" + bean.totalCount + "本书");
            showCovers(bean.getBooks());
        }
    }

    /**
     * Fills the covers right, middle, left in list order and clears any slot that has no book.
     * Example: two books put book 0 right and book 1 middle and clear left, while an empty list
     * clears all three. Slots that are still loading show the placeholder color.
     */
    private void showCovers(@NonNull List<BookBean> books) {
        int size = books.size();
        if (size == 0) {
            rightCover.setImageDrawable(null);
            middleCover.setImageDrawable(null);
            leftCover.setImageDrawable(null);
            return;
        }
        RequestOptions option = RequestOptions.placeholderOf(R.color.color_E3E4E4);
        RequestManager manager = Glide.with(this);
        manager.load(books.get(0).smallCover).apply(option).into(rightCover);
        if (size > 1) {
            manager.load(books.get(1).smallCover).apply(option).into(middleCover);
            if (size > 2) {
                manager.load(books.get(2).smallCover).apply(option).into(leftCover);
            } else {
                leftCover.setImageDrawable(null);
            }
        } else {
            middleCover.setImageDrawable(null);
            leftCover.setImageDrawable(null);
        }
    }

    /**
     * Clears all three slots and then starts each source. If the subscription fragment is not yet
     * added, slot 2 is marked done at once instead of calling onLoadMore on it.
     */
    @Override
    public void onRefresh() {
        refreshFlags[0] = false;
        refreshFlags[1] = false;
        refreshFlags[2] = false;
        presenter.destroy();
        SubscribeCourseFragment subscribeFrag = getSubscribeFragment(null);
        if (subscribeFrag.isAdded()) {
            subscribeFrag.onLoadMore();
        } else {
            refreshFlags[2] = true;
        }
        getTrainFragment().loadTrainData();
    }

    /**
     * The presenter calls this on both success and failure, so the feed slot is marked done even
     * when the response carries an error.
     */
    @Override
    public void onRequestFinished() {
        refreshFlags[1] = true;
        updateRefreshState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1000 == requestCode) {
            // 从书架返回后刷新书架数据
            presenter.destroy();
        }
    }

    /**
     * Ends the spinner only while a refresh is running and every slot is true. Slot 0 comes from
     * refresh, slot 1 from onRequestFinished, and slot 2 from onSubscribeChanged or from a
     * subscription page that is not added. Example: after onRefresh with the page added, the
     * spinner stays until all three calls arrive, in any order. Calls made outside a refresh only
     * set their flag.
     */
    public void updateRefreshState() {
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            for (boolean flag : refreshFlags) {
                if (!flag) {
                    return;
                }
            }
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getTip() {
        if (trainFragment != null && trainFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(trainFragment);
            transaction.commit();
        }
    }

    @Override
    public void showError() {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            trainFragment = getTrainFragment();
            transaction.add(R.id.frameStudyTrain, trainFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the training fragment once, wiring this fragment as both its TaskStateCallback and
     * its RefreshableTab so its callbacks reach this fragment.
     */
    private StudyTrainFragment getTrainFragment() {
        if (trainFragment == null) {
            trainFragment = new StudyTrainFragment();
            trainFragment.setCallback((TaskStateCallback) this);
            trainFragment.setSubscribeHelper((RefreshableTab) this);
        }
        return trainFragment;
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    /**
     * A single page: position 0 maps to the shared subscription fragment through
     * getSubscribeFragment.
     */
    private class StudyPagerAdapter extends FragmentPagerAdapter {
        public StudyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return getSubscribeFragment(null);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return findView(position);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }


    // ------------- 消息接收 -------------------

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Ignores intents with no action or no message extra; a matching one reloads the training
        // data.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("action.recivemessage")) {
                TaskMessageManager.Message message = intent.getParcelableExtra("extra.message");
                if (message == null) {
                    return;
                }
                getTrainFragment().loadTrainData();
            }
        }
    };

    /**
     * Subscription fragment callback that marks slot 2 done.
     */
    @Override
    public void onSubscribeChanged() {
        refreshFlags[2] = true;
        updateRefreshState();
    }

    @Override
    public void setPresenter(StudyContract.StudyPresenter presenter) {
    }

    /**
     * RefreshableTab callback handed to the training fragment, which marks slot 0 done.
     */
    @Override
    public void refresh() {
        refreshFlags[0] = true;
        updateRefreshState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            SimpleTrackHelper.Companion.getInstance().recordStartStudyPage();
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).registerReceiver(messageReceiver, new IntentFilter("action.recivemessage"));
        } else {
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters again here for the case where the fragment is destroyed while still visible.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

}
