/*
 * Shows one tab of courses: an optional category row at index 0, then course rows and a load-more
 * footer. GoodCoursePresenter loads with the class and tab ids read from the arguments.
 * showCourses only stores the data; the visible list is rebuilt from the stored data in
 * refreshCourses whenever clearStatus is called. 100 ms after each rebuild, trimCategories cuts
 * the category row down to what its FlowLayout has laid out and ends it with a 更多 entry. Later
 * pages are requested from offset, the count of loaded courses, and are added to both the stored
 * data and the list. setParentPresenter must be called before onCreateView, which registers the
 * swipe layout with that host.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.CourseCategory;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.navigator.GoodCourseNavigator;
import com.ximalaya.xmlyeducation.pages.discover.inner.InnerCourseAdapter;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.FlowLayout;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodCourseFragment extends BaseTabFragment implements OnItemClickListener, CourseListContract.CourseListView, LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {

    private RefreshRecycleView recyclerView;
    public SwipeToLoadLayout swipeLayout;
    private CourseListContract.CourseListPresenter presenter;

    private RefreshAdapter adapter;
    private List<Object> courseList;
    /**
     * Kept so trimCategories can read the category row's laid-out lines; it is a
     * GoodCourseNavigator when an activity is present.
     */
    private GoodCourseCategoryAdapter categoryAdapter;

    private boolean loading;

    private DiscoverHost parentPresenter;

    private int classesId = 0;
    private int tabId = 0;

    /**
     * Number of courses loaded. It is the start of the next page request and is reset on refresh.
     */
    private int offset;

    /**
     * Course data that refreshCourses rebuilds the list from. appendCourses adds each page to it,
     * so a rebuild keeps the later pages.
     */
    private ListCourseDataBean courseData;
    private CourseCategoriesBean categoriesBean;

    public void setParentPresenter(@NonNull DiscoverHost presenter) {
        parentPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner_course_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        swipeLayout = view.findViewById(R.id.swipe_to_load_layout);
        swipeLayout.setOnRefreshListener(this);

        presenter = new GoodCoursePresenter(this);

        courseList = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(courseList);

        FragmentActivity activity = getActivity();
        InnerCourseAdapter innerCourseAdapter = new InnerCourseAdapter(activity);
        innerCourseAdapter.setClickListener(this);
        adapter.register(CourseBean.class, innerCourseAdapter);

        if(activity != null) {
            categoryAdapter = new GoodCourseNavigator(activity);
        }
        // If getActivity returned null, categoryAdapter is still null when it is registered.
        adapter.register(BaseCategoriesBean.class, categoryAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);

        // Arguments must be set, because readArguments reads them without a null check; missing
        // keys default to 0.
        readArguments();

        // parentPresenter must already be set at this point.
        parentPresenter.addSwipeLayout(swipeLayout);

        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        classesId = bundle.getInt("classesID", 0);
        tabId = bundle.getInt("tabID", 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取课程数据
        presenter.loadCourses(classesId, tabId);
    }

    @Override
    public void onLoadMore() {
        // Resets the offset and marks loading before the request, so the later
        // setRefreshing(false) passes the change check. It also asks the parent, if one is set, to
        // reset its empty view.
        offset = 0;
        loading = true;
        presenter.loadCourses(classesId, tabId);
        if(parentPresenter != null) {
            parentPresenter.initEmptyView();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Acts only on a change of state; turning refreshing off redraws the list.
        if (this.loading == refreshing) {
            return;
        }
        this.loading = refreshing;
        swipeLayout.setRefreshing(refreshing);
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCourses(ListCourseDataBean listCourseDataBean) {
        if (listCourseDataBean == null || listCourseDataBean.dataList == null || listCourseDataBean.dataList.size() == 0) {
            return;
        }

        // Only stores the data; nothing is shown until clearStatus runs refreshCourses.
        this.courseData = listCourseDataBean;
    }

    @Override
    public void attach(CourseListContract.CourseListPresenter presenter) {
        // Replaces the presenter built in onCreateView.
        this.presenter = presenter;
    }

    @Override
    public void appendCourses(ListCourseDataBean listCourseDataBean) {
        if (listCourseDataBean == null || listCourseDataBean.dataList == null || listCourseDataBean.dataList.size() == 0) {
            // A null page calls showNoMore and an empty page calls showError; then the footer is
            // redrawn.
            if (listCourseDataBean == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        if (!courseList.contains(listCourseDataBean.dataList)) {
            // The page goes into courseData, so refreshCourses keeps it, and into courseList
            // before its last entry. offset grows by the page size, for example from 10 to 20.
            courseData.dataList.addAll(listCourseDataBean.dataList);
            courseList.addAll(courseList.size() - 1, listCourseDataBean.dataList);
            offset = offset + listCourseDataBean.dataList.size();
        }

        recyclerView.showLoading();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearStatus() {
        // The list is rebuilt before the base class clears its status.
        refreshCourses();

        super.clearStatus();
    }

    private void refreshCourses() {
        // When both the categories and the courses are empty, the current list is kept.
        if ((categoriesBean == null || categoriesBean.data == null || categoriesBean.data.size() == 0) &&
                (courseData == null || courseData.dataList == null || courseData.dataList.size() == 0)) {
            return;
        }
        courseList.clear();

        if (categoriesBean != null && categoriesBean.data != null && categoriesBean.data.size() > 0) {
            //添加一个BaseCategoriesBean
            BaseCategoriesBean baseCategoriesBean = categoriesBean.toBaseCategoriesBean();
            if (baseCategoriesBean != null) {
                courseList.add(baseCategoriesBean);
            }
        }
        if (courseData != null && courseData.dataList != null && courseData.dataList.size() > 0) {
            // offset restarts at the stored course count. With totalCount 30 and 10 courses,
            // footer 1010 is added and the next page starts at 10.
            offset = courseData.dataList.size();
            courseList.addAll(courseData.dataList);
            if (courseData.totalCount > offset) {
                recyclerView.addLoadMoreItem(1010);
            } else {
                recyclerView.addLoadMoreItem(1021);
            }
        }
        adapter.notifyDataSetChanged();
        // Delayed so the category row has been bound and laid out before trimCategories reads its
        // lines.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                trimCategories();
            }
        }, 100);
    }

    private void trimCategories() {
        try {
            if (categoryAdapter == null || categoryAdapter.getHolder() == null) {
                return;
            }
            if (courseList.size() == 0) {
                return;
            }
            Object obj = courseList.get(0);
            if (!(obj instanceof BaseCategoriesBean)) {
                return;
            }
            BaseCategoriesBean baseCategories = (BaseCategoriesBean) obj;
            // FlowLayout of the category holder bound last.
            FlowLayout container = categoryAdapter.getHolder().container;
            List<FlowLayout.FlowLayoutLine> lineList = container.getLines();
            if (lineList == null) {
                return;
            }
            int lineSize = lineList.size();
            if (lineSize == 0) {
                return;
            }
            // len counts the labels the FlowLayout placed across all its lines.
            int len = 0;
            for (int i = 0; i < lineSize; i++) {
                FlowLayout.FlowLayoutLine line = lineList.get(i);
                len += line.getViews().size();
            }
            List<BaseCategory> baseCategoryList = baseCategories.data;
            if (baseCategoryList == null) {
                return;
            }
            // Example: with 12 categories and 8 placed, the 8th category's name decides the cut.
            // If it has at most 3 characters, 2 are dropped and 6 kept; otherwise 7 are kept. Then
            // 更多 is appended, so the row has 7 or 8 labels.
            if (baseCategories.data.size() > len) {
                //去掉放不下的分类，然后添加一个更多
                BaseCategoriesBean newBaseCategories = new BaseCategoriesBean();
                if (newBaseCategories.data == null) {
                    newBaseCategories.data = new ArrayList<>();
                }
                // Entries are copied from categoriesBean.data, not from the row now shown.
                int removeNum = categoriesBean.data.get(len - 1).categoryName.length() > 3 ? 1 : 2;
                for (int i = 0; i < len - removeNum; i++) {
                    CourseCategory category = categoriesBean.data.get(i);
                    newBaseCategories.data.add(category);
                }
                // The 更多 entry uses -1 for both numeric fields.
                CourseCategory category = new CourseCategory(-1,"更多",-1);
                newBaseCategories.data.add(category);
                courseList.set(0, newBaseCategories);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any exception is printed, and the untrimmed row stays in place.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests 10 courses from offset for the current class and tab.
        presenter.loadCoursePage(classesId, tabId, offset, 10);
    }

    @Override
    public void onRefresh() {
        onLoadMore();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records a tracking event each time the tab becomes visible.
            SimpleTrackHelper.Companion.getInstance().recordStartSelectCoursePage();//埋点

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (courseList == null) {
            return;
        }

        Object data = courseList.get(position);
        if (data instanceof CourseBean) {
            // Only course rows navigate; the album screen gets the course id and the fixed title
            // 精品课.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) data).courseId);
            intent.putExtra("title", "精品课");
            attachedActivity.startActivity(intent);
        }
    }

    @Override
    public void initEmptyView() {
        // Shows a toast from ToastUtils using this fragment's activity.
        ToastUtils.INSTANCE.showToast(this.getActivity());
    }


    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }
}
