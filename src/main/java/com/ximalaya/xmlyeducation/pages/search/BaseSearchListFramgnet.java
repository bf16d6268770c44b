/*
 * Shows one tab of search results as a paged list. Subclasses choose the result type through
 * initEmptyView: 3 means courses, and any other value means books. initViews reads the keyword
 * from the arguments, builds a multitype RefreshAdapter over a shared items list whose first entry
 * is a count header string, and sets up a type-specific item binder and SearchTypePresenter.
 * showSearchList fills the first page and showMoreList appends later ones. onLoadMoreRequested
 * asks for 10 more starting at loadedCount. Tapping a result notifies a hosting SearchActivity and
 * then opens the course or book screen.
 */
package com.ximalaya.xmlyeducation.pages.search;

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
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.search.SearchBookBean;
import com.ximalaya.xmlyeducation.bean.course.search.SearchCourseBean;
import com.ximalaya.xmlyeducation.bean.search.BaseSearchListbean;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.search.adapter.BaseSearchAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchBookAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchCountAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchCourseAdapter;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSearchListFramgnet extends BaseTabFragment implements SearchContract.SearchListPresenter,LoadMoreListener {

    private RefreshRecycleView recyclerView;
    private RefreshAdapter adapter;
    /**
     * The adapter holds this same list, so clearing or appending here changes what is shown once
     * notifyDataSetChanged runs.
     */
    private List items;
    private BaseSearchAdapter itemAdapter;

    private int searchType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_list, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view){
        String keyword = null;
        if (getArguments() != null){
            keyword = getArguments().getString("data");
        }
        recyclerView = view.findViewById(R.id.rv_target);
        countView = view.findViewById(R.id.tv_count);
        adapter = new RefreshAdapter();
        recyclerView.setAdapter( adapter );

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        //允许上拉加载更多
        recyclerView.setIUpdateFooter( adapter );
        recyclerView.setIGetData( adapter );
        recyclerView.setIRefreshMoreData(this);

        items = new ArrayList();
        adapter.setItems(items);
        // Must run before the branch below, because the subclass's value decides which binder,
        // click target and presenter type are set up.
        searchType = initEmptyView();

        // Any value other than 3 falls through to books, whose presenter is created with type 2.
        // showSearchList also checks for 2 when it picks the header's noun.
        if(searchType == 3){
            itemAdapter = new SearchCourseAdapter(getActivity());
            itemAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener(){
                @Override
                public void onItemClick(View view, int position) {
                    // Looks up the clicked position in items and casts it, so it expects a course
                    // entry at that index.
                    SearchCourseBean courseBean = (SearchCourseBean) items.get(position);
                    //跳转微课详情
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                    intent.putExtra("courseId", courseBean.courseId);
                    intent.putExtra("title","搜索");
                    // Runs before the new screen starts. Hosts other than SearchActivity are
                    // skipped.
                    notifySearchActivity();
                    startActivity(intent);
                }
            });
            adapter.register(SearchCourseBean.class, itemAdapter);
            presenter = new SearchTypePresenter<>(this, 3, keyword);
        }else{
            itemAdapter = new SearchBookAdapter(getActivity());
            itemAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener(){
                @Override
                public void onItemClick(View view, int position) {
                    SearchBookBean bookBean = (SearchBookBean) items.get(position);
                    //跳转书籍详情
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                    intent.putExtra("from", 1003);
                    intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                    intent.putExtra("title", bookBean.title);
                    intent.putExtra("bookId", bookBean.bookId);
                    // The book screen gets -1 as totalCount here, whereas the download list passes
                    // its adapter's item count.
                    intent.putExtra("totalCount", -1);
                    notifySearchActivity();
                    // The book is handed to PlayerUtils as a one-element list at index 0 instead
                    // of through startActivity.
                    PlayerUtils.startBookPlay(getActivity(), intent, Arrays.asList((BookBean) bookBean), 0);
                }
            });
            adapter.register(SearchBookBean.class, itemAdapter);
            presenter = new SearchTypePresenter<>(this, 2, keyword);
        }
        // String entries, such as the count header built in showSearchList, render through
        // SearchCountAdapter.
        adapter.register(String.class, new SearchCountAdapter());

        if(itemAdapter != null && presenter != null){
            itemAdapter.setKeyword(keyword);
            presenter.destroy();
        }
    }

    public abstract int initEmptyView();

    private SearchContract.SearchListView presenter;
    private TextView countView;
    private int loadedCount;
    /**
     * 通知SearchActivity
     */
    private void notifySearchActivity(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof SearchActivity){
            ((SearchActivity) activity).searchCurrentText();
        }
    }

    @Override
    public void showSearchList(BaseSearchListbean searchListbean) {
        if(searchListbean == null || searchListbean.getDataList() == null || searchListbean.getDataList().size() == 0){
            return;
        }
        loadedCount = searchListbean.getDataList().size();
        items.clear();
        String temCount = String.format("共 %s 个%s",searchListbean.totalCount,searchType == 2 ? "书籍":"课程");
        items.add(temCount);
        items.addAll(searchListbean.getDataList());
        if(searchListbean.totalCount > loadedCount){
            recyclerView.addLoadMoreItem( 1010 );
        }else{
            recyclerView.addLoadMoreItem( 1021 );
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showStatus(int type, int code, String message, @Nullable View.OnClickListener listener) {
        if(type == 1001){
            setContentFragment(BaseStatusFragment.newInstance(R.layout.fragment_error_no_search));
        }else{
            super.showStatus(type, code, message, listener);
        }
    }

    @Override
    public void showMoreList(BaseSearchListbean searchListbean) {
        if(searchListbean == null || searchListbean.getDataList() == null || searchListbean.getDataList().size() == 0){
            if(searchListbean == null){
                recyclerView.showNoMore();
            }else{
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        items.addAll(items.size() - 1, searchListbean.getDataList());
        loadedCount += searchListbean.getDataList().size();
        recyclerView.showLoading();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKeywordChanged(String keyword) {
        itemAdapter.setKeyword(keyword);
        presenter.showError(keyword);
    }

    @Override
    public void setPresenter(SearchContract.SearchListView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadMoreRequested() {
        presenter.showPage(loadedCount, 10);
    }

    @Override
    public int getContentFrameId() {
        return R.id.default_container;
    }
}
