/*
 * Shows a pull-to-refresh list of books, with an optional category header, and opens the audio
 * player when a book is tapped. The presenter, started from onActivityCreated, stores each
 * response through showCategories and showBooks; its clearStatus call then runs refreshList, which
 * rebuilds the shared items list as header, books and a load-more footer. Scrolling to the end
 * asks for the next page at an offset equal to the books shown, and appendBooks inserts that page
 * before the footer. A pull to refresh resets the counters and reloads both requests.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksDataBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends BaseTabFragment implements BookListContract.BookListViewApi, LoadMoreListener, SwipeRefreshListener {

    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private RefreshAdapter adapter;

    /**
     * Mirrors the swipe spinner; onRefresh sets it to true so the later setLoading(false) gets
     * past the equality guard.
     */
    private boolean loading;

    /**
     * The same list object is given to the adapter, so every change here must be followed by a
     * notify call.
     */
    private List items;

    private GoodCourseCategoryAdapter goodCourseAdapter;

    private BookListContract.BookListPresenterApi presenter;

    /**
     * Latest responses kept so refreshList can rebuild the whole list from them.
     */
    public BookCategoriesBean bookCategories;
    public ListBooksBean listBooks;

    /**
     * Compared with the server's totalCount to choose the footer; showBooks sets it to the first
     * page size and appendBooks to items.size() - 1.
     */
    private int dataCount;
    private DiscoverHost helper;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_inner_course_list, container, false);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        swipeLayout = contentView.findViewById(R.id.swipe_to_load_layout);
        swipeLayout.setOnRefreshListener(this);
        // The adapter is also the recycler view's footer updater and data source, so footer state
        // and items stay together.
        adapter = new RefreshAdapter();
        items = new ArrayList();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        BookItemAdapter bookItemAdapter = new BookItemAdapter(getActivity());
        bookItemAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes items directly, header included, so it is only used to
                // fetch the tapped book.
                BookBean book = (BookBean) items.get(position);
                Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                playIntent.putExtra("from", 1003);
                playIntent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                playIntent.putExtra("title", book.title);
                playIntent.putExtra("bookId", book.bookId);
                // Counts only the book rows, e.g. header + 10 books + footer = 12 items
                // gives 10.
                playIntent.putExtra("totalCount", getBookItems().size());

                List<BookBean> bookBeanList = getBookItems();
                // The player gets the books-only list, so the index must be looked up in that list
                // rather than taken from the adapter position.
                int index = findBookIndex(book, bookBeanList);
                PlayerUtils.startBookPlay(getActivity(), playIntent, bookBeanList, index);
            }
        });

        goodCourseAdapter = new GoodCourseCategoryAdapter(getActivity());
        // Rows are picked by item class: BookBean rows use the book adapter and the converted
        // category bean uses the category header adapter.
        adapter.register(BookBean.class, bookItemAdapter);
        adapter.register(BaseCategoriesBean.class, goodCourseAdapter);
        recyclerView.setIRefreshMoreData(this);

        // The presenter is created here, but loading starts only in onActivityCreated.
        presenter = new BookListPresenter(this);
        return contentView;
    }
    /**
     * Matches by bookId, not by reference, and returns 0 when no book matches, so the player then
     * starts at the first book.
     */
    private int findBookIndex(BookBean currentItem, List<BookBean> bookItems) {
        int N = bookItems.size();
        for (int i = 0; i < N; i++) {
            if (currentItem.bookId == bookItems.get(i).bookId) {
                return i;
            }
        }
        return 0;
    }
    @NonNull
    private List<BookBean> getBookItems() {
        int len = items.size();
        List<BookBean> book = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            if (items.get(i) instanceof BookBean) {
                book.add(((BookBean) items.get(i)));
            }
        }
        return book;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter's destroy shows the loading status and calls loadData, so this starts the
        // first load once the views exist.
        presenter.destroy();
    }

    @Override
    public void clearStatus() {
       // refreshList runs before the status is cleared, so the rebuilt list is in place when the
       // status view goes away.
       refreshList();
       super.clearStatus();
    }

    @Override
    public void onRefresh() {
        // Zeroing dataCount makes the footer choice depend only on the fresh first page.
        dataCount = 0;
        loading = true;
        presenter.loadData();
        if (helper !=null){
            helper.initEmptyView();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Repeated calls with the same value do nothing, so the swipe spinner is not restarted and
        // no extra notify happens.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        swipeLayout.setRefreshing(loading);
        if (!loading){
            // The list is redrawn only when loading stops.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showBooks(ListBooksBean books) {
        // Only stores the response; the list is rebuilt when the presenter calls clearStatus. A
        // null or partial response leaves the previous data in place.
        if (books != null && books.data != null && books.data.dataList!=null) {
            dataCount = books.data.dataList.size();
            this.listBooks =books;
        }

    }

    @Override
    public void appendBooks(ListBooksDataBean bean) {
        if (bean!=null&&bean.dataList!=null&&bean.dataList.size()!=0){
            // Inserts before the last item, which is the load-more footer. Example: header + 10
            // books + footer = 12 items; 10 more books go in at index 11, giving 22 items and
            // dataCount 21.
            items.addAll(items.size() - 1, bean.dataList);
            dataCount = items.size() - 1;
            recyclerView.showLoading();
            adapter.notifyDataSetChanged();
        }else{
            // A null bean means no more pages, while a bean with a null or empty list shows the
            // error footer.
            if (bean == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCategories(BookCategoriesBean categories) {
        // A null response or one without data keeps the previous categories.
        if (categories != null && categories.data != null) {
            this.bookCategories = categories;
        }
    }

    @Override
    public void initEmptyView() {
        // Called by the presenter when a request fails but cached data was delivered; it only
        // shows a toast.
        ToastUtils.INSTANCE.showToast(getActivity());
    }

    @Override
    public void onLoadMoreRequested() {
        // The offset counts only the loaded books, not the header or footer. The
        // page size is 10.
        presenter.loadMoreBooks(getBookItems().size(),10);
    }

    /**
     * When both responses are empty the current list is kept, so a failed refresh does not blank
     * rows already shown.
     */
    private void refreshList() {
        if ((bookCategories==null||bookCategories.data==null||bookCategories.data.size()==0)&&
                (listBooks == null||listBooks.data == null||listBooks.data.dataList== null||listBooks.data.dataList.size() == 0)){
            // nothing loaded yet, keep the current list
        } else {
            items.clear();
            // The header is skipped if toBaseCategoriesBean returns null, so the list can start
            // directly with books.
            if (bookCategories != null && bookCategories.data != null && bookCategories.data.size() > 0) {
                BaseCategoriesBean categories = bookCategories.toBaseCategoriesBean();
                if (categories != null) {
                    items.add(categories);
                }
            }
            if (listBooks != null && listBooks.data != null && listBooks.data.dataList != null && listBooks.data.dataList.size() > 0) {
                items.addAll(listBooks.data.dataList);
                // Example: totalCount 25 with dataCount 10 adds footer type 1010, while totalCount
                // 10 with dataCount 10 adds 1021.
                if (listBooks.data.totalCount > dataCount){
                    recyclerView.addLoadMoreItem(1010);
                }else{
                    recyclerView.addLoadMoreItem(1021);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void attach(BookListContract.BookListPresenterApi presenter) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page-view event is recorded each time the tab becomes visible, not once per
        // fragment.
        if (isVisibleToUser) {
            SimpleTrackHelper.Companion.getInstance().recordStartTellingBookPage();
        }
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }
}
