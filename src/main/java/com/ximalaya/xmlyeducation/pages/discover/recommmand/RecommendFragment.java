/*
 * Builds the recommend tab's list from module beans that the presenter delivers. Each show*
 * callback only stores a bean in a field. clearStatus then rebuilds the shared items list in a
 * fixed order, adding a header item before most sections, and RefreshAdapter picks a binder by
 * each element's class. Pull-to-refresh, load-more and a task acknowledgement all go through
 * onLoadMore, which calls presenter.loadAll and schedules a 3-second fallback that ends the
 * loading state. Clicks open a course album, start book playback over the trailing run of books,
 * or open the task page. A local broadcast receiver is registered while the fragment is attached
 * or visible and unregistered when it is hidden, detached or destroyed.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.FreeCourseActivity;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseListBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;
import com.ximalaya.xmlyeducation.bean.module.NewTaskNotificationBean;
import com.ximalaya.xmlyeducation.bean.module.book.BookModuleBean;
import com.ximalaya.xmlyeducation.bean.module.book.ListBookModule;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassContentBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.xmlyeducation.bean.module.course.ListCourseModule;
import com.ximalaya.xmlyeducation.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.xmlyeducation.bean.module.special.RecBean;
import com.ximalaya.xmlyeducation.bean.module.special.RecLinkBean;
import com.ximalaya.xmlyeducation.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.xmlyeducation.bean.module.youxiang.YouxiangDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.adapter.TitleBinder;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost;
import com.ximalaya.xmlyeducation.pages.discover.adapter.BookModuleAdapter;
import com.ximalaya.xmlyeducation.pages.discover.book.activty.AllBookActivity;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookItemAdapter;
import com.ximalaya.xmlyeducation.pages.discover.classes.classlist.ClassListActivity;
import com.ximalaya.xmlyeducation.pages.discover.youxiang.YouxiangActivity;
import com.ximalaya.xmlyeducation.pages.banner.BannerAdapter;
import com.ximalaya.xmlyeducation.pages.train.TaskActivity;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseTabFragment implements RecommendContract.View,
        LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    private RefreshRecycleView recycleView;
    /**
     * These module beans are written only by the show* callbacks and read when refreshItems
     * rebuilds the list; a null or empty module is skipped.
     */
    public ListSlidesBean slides;
    public AdvertiseListBean advertise;
    public ListCourseModule courseModule;
    public ListBookModule bookModule;
    public FreeCourseModuleBean freeCourseModule;
    public RecBean recModule;
    public ClassModuleBaseBean classModule;

    /**
     * Shared by reference with the adapter through setItems, so click handlers index it with
     * adapter positions, and every rebuild must be followed by notifyDataSetChanged.
     */
    private List<Object> items;
    private RefreshAdapter adapter;
    /**
     * Tracks the loading state; showLoading compares against it and ignores a call that repeats
     * the current value.
     */
    private boolean refreshing;
    public SwipeToLoadLayout swipeLayout;
    /**
     * Must be set before onCreateView, which calls addSwipeLayout on it without a null check.
     */
    private DiscoverHost recommendView;
    private RecommendPresenter presenter;

    public void setRecommendView(@NonNull DiscoverHost recommendView) {
        this.recommendView = recommendView;
    }

    @NonNull
    private final IntentFilter receiverFilter = new IntentFilter("action.recivemessage");
    @NonNull
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.destroy();
        }
    };

    /**
     * With no context, before attach or after detach, registration is skipped without error.
     */
    private void registerMessageReceiver() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiverFilter);
        }
    }

    private void unregisterMessageReceiver() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is tied to attach and detach here, and is also toggled by
        // setUserVisibleHint and onDestroy.
        this.registerMessageReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.unregisterMessageReceiver();
    }

    /**
     * Read from the fragment arguments under "classesID" (default 0) and returned as the content
     * type.
     */
    private int classesId = 0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recommend, container, false);
        recycleView = v.findViewById(R.id.content_recycleview_recommend);
        swipeLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        // The presenter is created here with this fragment passed for both arguments; attach can
        // later replace it.
        presenter = new RecommendPresenter(this, this);
        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        // Each register maps a bean class to its binder, and the runtime class of each element in
        // items chooses how that row is drawn.
        adapter.register(ListSlidesBean.class, new BannerAdapter());
        adapter.register(ActionItem.class, new TitleBinder(getContext()));
        RecommendCourseAdapter courseAdapter = new RecommendCourseAdapter(getActivity());
        courseAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A negative position is ignored.
                if (position < 0) {
                    return;
                }
                // Position indexes items directly because the adapter is backed by the same list.
                Object object = items.get(position);
                if (object instanceof RecommendCourseBean) {
                    RecommendCourseBean recommendCourseBean = (RecommendCourseBean) object;
                    openCourseAlbum(recommendCourseBean);
                    trackCourseClick(recommendCourseBean);
                }
            }
        });
        adapter.register(RecommendCourseBean.class, courseAdapter);
        TaskNotificationAdapter taskAdapter = new TaskNotificationAdapter();
        taskAdapter.setListener(new TaskNotificationAdapter.TaskCountListener() {
            @Override
            public void onTaskCountChanged(int taskCount) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The acknowledgement runs on the io scheduler and is observed on the main
                    // thread. Success and failure both call onLoadMore, so the list reloads either
                    // way. TaskActivity starts right after subscribing and does not wait for the
                    // response.
                    ApiClient.Companion.getInstance().getServerApi()
                            .ackNotices()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
                                @Override
                                public void accept(JsonObject jsonObject) throws Exception {
                                    onTaskSuccess(jsonObject);
                                }

                                public void onTaskSuccess(JsonObject jsonObject) throws Exception {
                                    onLoadMore();
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    onTaskError(throwable);
                                }

                                public void onTaskError(Throwable throwable) throws Exception {
                                    onLoadMore();
                                }
                            });
                    activity.startActivity(new Intent(activity, TaskActivity.class));
                }
            }
        });
        adapter.register(NewTaskNotificationBean.class, taskAdapter);
        adapter.register(AdvertiseBean.class, new com.ximalaya.xmlyeducation.pages.discover.adapter.BannerAdapter(getActivity()));
        adapter.register(RecLinkBean.class, new RecLinkAdapter(getActivity()));
        adapter.register(BookModuleBean.class, new BookModuleAdapter(getActivity()));
        BookItemAdapter bookAdapter = new BookItemAdapter(getActivity());
        bookAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Object object = items.get(position);
                if (object instanceof BookBean) {
                    BookBean book = (BookBean) object;
                    int itemCount = items.size();
                    ArrayList<BookBean> books = new ArrayList<>();
                    // collect the books of the trailing section, walking backwards and skipping courses
                    for (int i = 1; i <= itemCount; i++) {
                        Object item = items.get(itemCount - i);
                        if (item instanceof BookBean) {
                            books.add((BookBean) item);
                        } else if (item instanceof RecommendCourseBean) {
                        } else {
                            break;
                        }
                    }
                    int size = books.size();
                    ArrayList<BookBean> bookBeanList = new ArrayList<>(size);
                    // Reversing the backward walk restores top-to-bottom order. Example: a tail of
                    // [header, A, B, course C, D] is collected as [D, B, A] and becomes [A, B, D],
                    // so clicking B gives index 1.
                    for (int i = size - 1; i >= 0; i--) {
                        bookBeanList.add(books.get(i));
                    }
                    Uri uri = Uri.parse("bily://audio_detail");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("from", 1003);
                    intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                    intent.putExtra("title", book.title);
                    intent.putExtra("bookId", book.bookId);
                    // totalCount is the number of books collected from the trailing section, not
                    // the number of items in the list.
                    intent.putExtra("totalCount", books.size());
                    int bookIndex = indexOfBook(book, bookBeanList);
                    PlayerUtils.startBookPlay(getActivity(), intent, bookBeanList, bookIndex);
                }
            }
        });
        adapter.register(BookBean.class, bookAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setIGetData(adapter);
        recycleView.setIUpdateFooter(adapter);
        recycleView.setIRefreshMoreData(this);
        // getArguments must be non-null here.
        classesId = getArguments().getInt("classesID", 0);
        // Hands the swipe layout to the host.
        recommendView.addSwipeLayout(swipeLayout);
        return v;
    }

    /**
     * Compares the course's moduleName with each module title in turn. A match on the course
     * module records a master-item click, and a match on the free-course module records a
     * free-area click. A match on the class module, or no match at all, records nothing. Each
     * check needs both titles to be non-null.
     */
    private void trackCourseClick(@NonNull RecommendCourseBean recommendCourseBean) {
        if (this.courseModule != null && this.courseModule.data != null && courseModule.data.title != null && recommendCourseBean.moduleName != null) {
            if (recommendCourseBean.moduleName.equals(courseModule.data.title)) {
                SimpleTrackHelper.Companion.getInstance().recordClickMasterItem();
                return;
            }
        }
        if (this.freeCourseModule != null && this.freeCourseModule.data != null && freeCourseModule.data.title != null && recommendCourseBean.moduleName != null) {
            if (recommendCourseBean.moduleName.equals(freeCourseModule.data.title)) {
                SimpleTrackHelper.Companion.getInstance().recordClickFreeArea();
                return;
            }
        }
        if (this.classModule != null && this.classModule.getData() != null && classModule.getData().getTitle() != null && recommendCourseBean.moduleName != null) {
            if (recommendCourseBean.moduleName.equals(classModule.getData().getTitle())) {
                return;
            }
        }
    }

    /**
     * Opens the course album for the clicked course with a fixed page title.
     */
    private void openCourseAlbum(@NonNull CourseBean courseBean) {
        Uri uri = Uri.parse("bily://course_album");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("courseId", courseBean.courseId);
        intent.putExtra("title", "推荐课");
        attachedActivity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the same presenter.destroy call that the broadcast receiver makes.
        presenter.destroy();
    }

    /**
     * Marks the fragment as loading, asks the presenter for every module and resets the host's
     * empty view. Because refreshing is already true afterwards, a later showLoading(true) returns
     * early.
     */
    @Override
    public void onLoadMore() {
        refreshing = true;
        presenter.loadAll();
        if (recommendView != null) {
            recommendView.initEmptyView();
        }
        // The runnable is only posted through the handler, never started as a thread. After 3000
        // ms it ends the loading state if the presenter has not already done so.
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        });
        handler.postDelayed(refreshThread, 3000);
    }
    private Thread refreshThread = null;
    private Handler handler = new Handler();

    @Override
    public void showLoading(boolean refreshing) {
        // A call with the current state returns before the fallback is cancelled.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        swipeLayout.setRefreshing(refreshing);
        // The list is redrawn only when loading finishes.
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
        // Cancels the pending 3-second fallback once the state has really changed.
        if (refreshThread != null) {
            handler.removeCallbacks(refreshThread);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as load-more.
        onLoadMore();
    }

    @Override
    public void showSlides(ListSlidesBean slides) {
        this.slides = slides;
    }

    @Override
    public void showAdvertise(AdvertiseListBean advertiseModule) {
        this.advertise = advertiseModule;
    }

    @Override
    public void showBookModule(ListBookModule bookModule) {
        this.bookModule = bookModule;
    }

    @Override
    public void showCourseModule(ListCourseModule courseModule) {
        this.courseModule = courseModule;
    }

    /**
     * Replaces the presenter built in onCreateView; the cast requires a RecommendPresenter.
     */
    @Override
    public void attach(RecommendContract.Presenter presenter) {
        this.presenter = (RecommendPresenter) presenter;
    }

    @Override
    public void clearStatus() {
        refreshItems();
        super.clearStatus();
    }

    /**
     * Sets the on-screen order of sections: slides, task notice, youxiang, course, advertise,
     * book, free course, rec and class. Reordering these calls reorders the page.
     */
    private void refreshItems() {
        items.clear();
        addSlides(slides);
        addTaskNotification();
        addYouxiangModule(presenter.getYouxiangBean());
        addCourseModule(courseModule);
        addAdvertise(advertise);
        addBookModule(bookModule);
        addFreeCourseModule(freeCourseModule);
        addRecModule(recModule);
        addClassModule(classModule);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a header and then the youxiang courses, skipping everything when any level is null. The
     * title falls back to "优选课程".
     */
    private void addYouxiangModule(@Nullable YouxiangBaseBean bean) {
        if (bean != null) {
            YouxiangDataBean data = bean.getData();
            if (data != null) {
                List<RecommendCourseBean> youxiang = data.getData();
                if (youxiang != null) {
                    int size = youxiang.size();
                    String title = data.getTitle();
                    if (title == null) {
                        title = "优选课程";
                    }
                    // Without more items the header gets an empty action label and a null
                    // listener.
                    boolean hasMore = data.getHasMore();
                    String actionName = hasMore ? "全部课程" : "";
                    View.OnClickListener clickListener = !hasMore ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = getContext();
                            if (context == null) {
                                return;
                            }
                            startActivity(new Intent(context, YouxiangActivity.class));
                        }
                    };
                    ActionItem header = new ActionItem(title,
                            new ActionItem.Action(actionName, clickListener));
                    items.add(header);
                    for (int i = 0; i < size; i++) {
                        RecommendCourseBean recommendCourseBean = youxiang.get(i);
                        // Each course is mutated in place to record its position within the
                        // section and the section title, which trackCourseClick compares against
                        // module titles.
                        recommendCourseBean.index = i;
                        recommendCourseBean.moduleName = title;
                    }
                    items.addAll(youxiang);
                }
            }
        }
    }

    /**
     * Adds a "全部" header that opens ClassListActivity, followed by the wrapped item of each
     * ClassContentBean.
     */
    public void addClassModule(ClassModuleBaseBean classModule) {
        if (classModule != null && classModule.getData() != null
                && classModule.getData().getData() != null
                && classModule.getData().getData().getContents() != null) {
            String title = classModule.getData().getTitle() == null ? "学习群组" : classModule.getData().getTitle();
            String actionName = "全部";
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    startActivity(new Intent(context, ClassListActivity.class));
                }
            };
            ActionItem header = new ActionItem(title,
                    new ActionItem.Action(actionName, clickListener));
            items.add(header);
            List<Object> classIn = classModule.getData().getData().getContents();
            int size = classIn.size();
            for (int i = 0; i < size; i++) {
                Object element = classIn.get(i);
                // Only ClassContentBean entries are added, and their inner item is added whatever
                // its type. index is the position in contents, skipped entries included: with
                // contents [other, class bean] the course gets index 1.
                if (element instanceof ClassContentBean) {
                    Object object = ((ClassContentBean) element).getItem();
                    if (object instanceof RecommendCourseBean) {
                        RecommendCourseBean course = (RecommendCourseBean) object;
                        course.moduleName = title;
                        course.index = i;
                    }
                    items.add(object);
                }
            }
        }
    }

    @Override
    public int getContentType() {
        return classesId;
    }

    /**
     * Rec items are added as-is, with no header.
     */
    public void addRecModule(RecBean recommend) {
        if (recommend != null && recommend.data != null && recommend.data.size() > 0) {
            items.addAll(recommend.data);
        }
    }

    /**
     * Needs at least one entry and a non-null first entry before the header is added.
     */
    public void addFreeCourseModule(FreeCourseModuleBean freeCourseModule) {
        if (freeCourseModule != null && freeCourseModule.data != null
                && freeCourseModule.data.data != null
                && freeCourseModule.data.data.size() > 0
                && freeCourseModule.data.data.get(0) != null) {
            String moduleName = "全部课程";
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    SimpleTrackHelper.Companion.getInstance().recordClickFreeArea();
                    startActivity(new Intent(context, FreeCourseActivity.class));
                }
            };
            String title = freeCourseModule.data.title == null ? "限时免费" : freeCourseModule.data.title;
            ActionItem header = new ActionItem(title,
                    new ActionItem.Action(moduleName, onClickListener));
            items.add(header);
            // addFreeCourses reads the freeCourseModule field rather than this argument;
            // refreshItems passes that same field.
            addFreeCourses(title);
        }
    }

    /**
     * The header is followed by the whole BookModuleBean as one row, not by individual books.
     */
    public void addBookModule(ListBookModule bookModule) {
        if (bookModule != null && bookModule.data != null && bookModule.data.data != null &&
                bookModule.data.data.size() > 0) {
            String moduleName = "全部书籍";
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    SimpleTrackHelper.Companion.getInstance().recordClickFreeArea();
                    startActivity(new Intent(context, AllBookActivity.class));
                }
            };
            String title = bookModule.data.title == null ? "每日听书" : bookModule.data.title;
            ActionItem header = new ActionItem(title,
                    new ActionItem.Action(moduleName, onClickListener));
            items.add(header);
            addBookModuleData();
        }
    }

    public void addAdvertise(AdvertiseListBean advertiseModule) {
        // The advertise data is added as one row.
        if (advertiseModule != null && advertiseModule.data != null) {
            items.add(advertiseModule.data);
        }
    }

    public void addCourseModule(ListCourseModule listCourseModule) {
        if (listCourseModule != null && listCourseModule.data != null
                && listCourseModule.data.data != null
                && listCourseModule.data.data.size() > 0) {
            String title = listCourseModule.data.title == null ? "必听大咖" : listCourseModule.data.title;
            // This header has no action.
            ActionItem header = new ActionItem(title);
            items.add(header);
            addCourses(title);
        }
    }

    /**
     * A notice is shown only when the presenter holds one with a task count above zero.
     */
    public void addTaskNotification() {
        if (presenter != null) {
            if (presenter.newTaskNotification != null) {
                if (presenter.newTaskNotification.getTaskCount() > 0) {
                    items.add(presenter.newTaskNotification);
                }
            }
        }
    }

    public void addSlides(ListSlidesBean listSlidesBean) {
        if (listSlidesBean != null && listSlidesBean.data != null
                && listSlidesBean.data.size() > 0) {
            // The whole slides bean becomes one banner row.
            items.add(listSlidesBean);
        }
    }

    private void addFreeCourses(String title) {
        // Courses come from the free module's toCourse; a null result adds no courses after the
        // header.
        List<RecommendCourseBean> recommend = freeCourseModule.data.toCourse();
        if (recommend == null) {
            return;
        }
        int size = recommend.size();
        for (int i = 0; i < size; i++) {
            RecommendCourseBean recommendCourseBean = recommend.get(i);
            recommendCourseBean.moduleName = title;
            recommendCourseBean.index = i;
            items.add(recommendCourseBean);
        }
    }

    private void addBookModuleData() {
        BookModuleBean bookModuleBean = bookModule.data;
        items.add(bookModuleBean);
    }

    private void addCourses(String title) {
        // Relies on addCourseModule having checked that this list is non-null and non-empty.
        List<RecommendCourseBean> recommend = this.courseModule.data.data;
        int size = recommend.size();
        for (int i = 0; i < size; i++) {
            RecommendCourseBean recommendCourseBean = recommend.get(i);
            recommendCourseBean.moduleName = title;
            recommendCourseBean.index = i;
            items.add(recommendCourseBean);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        presenter.onStateChanged(10);
    }

    @Override
    public void showFreeCourseModule(FreeCourseModuleBean freeCourseModule) {
        this.freeCourseModule = freeCourseModule;
    }

    @Override
    public void showRecommend(RecBean recommend) {
        this.recModule = recommend;
    }

    @Override
    public void showClassModule(ClassModuleBaseBean classModule) {
        this.classModule = classModule;
    }

    @Override
    public void onDataLoaded() {
        ToastUtils.INSTANCE.showToast(getActivity());
    }

    /**
     * Releases the presenter, then removes the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        this.unregisterMessageReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every switch to visible records a recommend-page start. This can run before
        // onCreateView, which is why presenter and adapter are null-checked.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            SimpleTrackHelper.Companion.getInstance().recordStartRecommendPage();
        }

        if (isVisibleToUser) {
            if (presenter != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The receiver is registered while the page is visible and removed when it is hidden.
            this.registerMessageReceiver();
        } else {
            unregisterMessageReceiver();
        }
    }

    /**
     * Returns the first position whose bookId equals that of the clicked book. If no book matches,
     * it returns 0, so playback starts at the first collected book.
     */
    private int indexOfBook(BookBean book, List<BookBean> books) {
        int itemCount = books.size();
        for (int i = 0; i < itemCount; i++) {
            if (book.bookId == books.get(i).bookId) {
                return i;
            }
        }
        return 0;
    }
}
