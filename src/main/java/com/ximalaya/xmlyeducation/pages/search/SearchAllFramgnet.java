/*
 * Shows the combined results tab as one vertical list that mixes course rows, book rows, count
 * headers held as plain strings, and see-more action rows, each kind drawn by the adapter
 * registered for its class. SearchActivity pushes keywords through onKeywordChanged, which passes
 * them to the KeywordView presenter and to the course and book adapters. Results come back through
 * showResults and are flattened into items. Opening a course or book first asks SearchActivity to
 * save the current text to history.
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

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.search.SearchBookBean;
import com.ximalaya.xmlyeducation.bean.common.FeedListItem;
import com.ximalaya.xmlyeducation.bean.course.search.SearchCourseBean;
import com.ximalaya.xmlyeducation.bean.search.SearchBookListBean;
import com.ximalaya.xmlyeducation.bean.search.SearchCourseListBean;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;
import com.ximalaya.xmlyeducation.pages.search.adapter.BaseSearchAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchBookAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchBottomAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchCountAdapter;
import com.ximalaya.xmlyeducation.pages.search.adapter.SearchCourseAdapter;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 全部tab
 */
public class SearchAllFramgnet extends BaseTabFragment implements SearchContract.SearchResultView {

    private RefreshRecycleView recyclerView;
    private RefreshAdapter multiTypeAdapter;
    /**
     * Raw list of mixed row types. Click listeners receive adapter positions and index straight
     * into it, so each position must still match the row that was drawn.
     */
    private List items;
    /**
     * Null until setPresenter runs; onKeywordChanged skips it until then.
     */
    private SearchContract.KeywordView presenter;
    private BaseSearchAdapter courseAdapter;
    private BaseSearchAdapter bookAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_all, container, false);
        initViews(view);
        return view;
    }

    @Override
    public int getContentFrameId() {
        return R.id.default_container;
    }

    public void initViews(View view) {
        // Starting keyword from the data argument; it stays null when no arguments were set.
        String data = null;
        if (getArguments() != null) {
            data = getArguments().getString("data");
        }
        recyclerView = (RefreshRecycleView) view.findViewById(R.id.rv_target);
        multiTypeAdapter = new RefreshAdapter();
        recyclerView.setAdapter(multiTypeAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        // showResults clears and refills this same list, so the instance given to the adapter here
        // stays the one being shown.
        multiTypeAdapter.setItems(items);

        courseAdapter = new SearchCourseAdapter(getActivity());
        courseAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because the registration below routes only SearchCourseBean rows
                // to courseAdapter.
                SearchCourseBean item = (SearchCourseBean) items.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                intent.putExtra("courseId", item.courseId);
                intent.putExtra("title", "搜索");
                refreshSearchActivity();
                startActivity(intent);
            }
        });

        bookAdapter = new SearchBookAdapter(getActivity());
        bookAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SearchBookBean item = (SearchBookBean) items.get(position);
                // The book opens through PlayerUtils as a one-element list starting at index 0,
                // with its title and id in the intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                intent.putExtra("title", item.title);
                intent.putExtra("bookId", item.bookId);
                intent.putExtra("totalCount", -1);
                refreshSearchActivity();
                PlayerUtils.startBookPlay(getActivity(), intent, Arrays.asList(new BookBean[]{item}), 0);
            }
        });
        SearchBottomAdapter bottomAdapter = new SearchBottomAdapter();
        bottomAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // See-more rows carry their target in label and their extras as strings. For
                // example, the course row built in showResults opens its list with type set to 3.
                ActionItem item = (ActionItem) items.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.label));
                if (item.extras != null) {
                    for (Map.Entry<String, String> entry : item.extras.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                startActivity(intent);
            }
        });
        // The row's class picks the adapter: String rows are the count headers and ActionItem rows
        // the see-more links.
        multiTypeAdapter.register(SearchCourseBean.class, courseAdapter);
        multiTypeAdapter.register(SearchBookBean.class, bookAdapter);
        multiTypeAdapter.register(String.class, new SearchCountAdapter());
        multiTypeAdapter.register(ActionItem.class, bottomAdapter);
        courseAdapter.setKeyword(data);
        bookAdapter.setKeyword(data);
        new SearchResultPresenter(this, data).destroy();
    }

    /**
     * Only a SearchActivity host records history. The instanceof check also covers a detached
     * fragment whose activity is null.
     */
    private void refreshSearchActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SearchActivity) {
            ((SearchActivity) activity).searchCurrentText();
        }
    }

    @Override
    public void setPresenter(SearchContract.KeywordView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showStatus(int status, int code, String msg, @Nullable View.OnClickListener listener) {
        // Status 1001 swaps the content frame for the no-results layout instead of using the base
        // handling; every other status goes to the parent.
        if (status == 1001) {
            setContentFragment(BaseStatusFragment.newInstance(R.layout.fragment_error_no_search));
            return;
        }
        super.showStatus(status, code, msg, listener);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (presenter != null) {
            presenter.showKeyword(keyword);
        }
        if (courseAdapter != null) {
            courseAdapter.setKeyword(keyword);
        }
        if (bookAdapter != null) {
            bookAdapter.setKeyword(keyword);
        }
    }

    @Override
    public void showResults(List<FeedListItem> items) {
        // A null or empty result leaves the previous rows in place.
        if (items != null && items.size() > 0) {
            this.items.clear();
            for (FeedListItem item : items) {
                // Type 1 sections hold courses and type 2 sections hold books; other types are
                // skipped. A section with rows adds a header from totalCount, its rows, and a
                // see-more row when hasMore is set. For example, three courses with totalCount 12
                // and hasMore give five rows.
                if (item.type == 1) {
                    SearchCourseListBean listBean = (SearchCourseListBean) item.item;
                    if (listBean != null && listBean.dataList != null && listBean.dataList.size() > 0) {
                        this.items.add(String.format("共%d个课程", listBean.totalCount));
                        this.items.addAll(listBean.dataList);
                        if (listBean.hasMore) {
                            Map<String, String> extras = new HashMap<>();
                            extras.put("type", String.valueOf(3));
                            this.items.add(new ActionItem("查看更多课程", "bily://search_course_list", extras));
                        }
                    }
                } else if (item.type == 2) {
                    SearchBookListBean listBean = (SearchBookListBean) item.item;
                    if (listBean != null && listBean.dataList != null && listBean.dataList.size() > 0) {
                        this.items.add(String.format("共%d个书籍", listBean.totalCount));
                        this.items.addAll(listBean.dataList);
                        if (listBean.hasMore) {
                            Map<String, String> extras = new HashMap<>();
                            extras.put("type", String.valueOf(2));
                            this.items.add(new ActionItem("查看更多书籍", "bily://search_book_list", extras));
                        }
                    }
                }
            }
            // A single notify after the whole rebuild redraws the list.
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

}
