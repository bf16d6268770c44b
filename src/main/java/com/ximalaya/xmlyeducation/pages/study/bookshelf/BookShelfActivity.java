/*
 * Shows the user's bookshelf as a paged, pull-to-refresh list and opens a book for playback when a
 * row is tapped. onCreate wires a RefreshAdapter over the shared books list, registers
 * BookShelfAdapter for BookBean rows, and starts the first load through the presenter. The
 * presenter answers through showFirstPage, showNextPage and setRefreshing. bookCount tracks how
 * many books are loaded and serves as the offset for the next page. After a first page the list
 * ends in a load-more footer item, so book positions and counts leave out that last entry.
 */
package com.ximalaya.xmlyeducation.pages.study.bookshelf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class BookShelfActivity extends BaseFragmentStatusLoaderActivity implements BookShelfContract.View, LoadMoreListener, SwipeRefreshListener {

    private BookShelfContract.Presenter presenter;
    private RefreshAdapter adapter;
    /**
     * Backing list handed to the RefreshAdapter through setItems, holding BookBean rows plus the
     * trailing footer item, so edits here appear after a notify.
     */
    private List books;
    private RefreshRecycleView recycleView;
    /**
     * Number of books loaded so far, without the footer, and the offset of the next page request;
     * e.g. after a first page of 10 it asks for offset 10.
     */
    private int bookCount;
    /**
     * Mirrors the swipe layout's refreshing state so setRefreshing acts only on a change.
     */
    private boolean loading;
    private SwipeToLoadLayout swipeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_my_bookshelf);
        presenter = new BookShelfPresenter(this);

        getTitleBar().setTitleRes(R.string.title_my_bookshelf);

        recycleView = findViewById(R.id.recycle_v_category_list);
        swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        adapter = new RefreshAdapter();
        books = new ArrayList<>();
        // The adapter gets this same list, so later changes to books are what the RecyclerView
        // shows after notifyDataSetChanged.
        adapter.setItems(books);

        recycleView.setAdapter(adapter);
        // The recycler view takes footer updates and data from the adapter and calls
        // onLoadMoreRequested on this activity.
        recycleView.setIUpdateFooter(adapter);
        recycleView.setIGetData(adapter);
        recycleView.setIRefreshMoreData(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        BookShelfAdapter bookListAdapter = new BookShelfAdapter(this);
        bookListAdapter.setPresenter(presenter);
        bookListAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // index is the row position, which equals the books index because the footer sits
                // last.
                BookBean book = (BookBean) books.get(index);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                intent.putExtra("title", book.title);
                intent.putExtra("bookId", book.bookId);
                intent.putExtra("totalCount", books.size() - 1);
                // the last list item is the load-more footer
                PlayerUtils.startBookPlay(BookShelfActivity.this, intent, books.subList(0, books.size() - 1), index);
            }
        });
        // Rows whose item is a BookBean are bound by bookListAdapter.
        adapter.register(BookBean.class, bookListAdapter);

        recycleView.setLayoutManager(manager);
        // Calling destroy() on this presenter starts the first load: it shows the loading status
        // and calls load().
        presenter.destroy();
        SimpleTrackHelper.Companion.getInstance().recordStartBookShelfPage("learning");

    }

    @Override
    public void setPresenter(BookShelfContract.Presenter presenter) {
        // the presenter is created in onCreate
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // Repeated states are ignored; onRefresh sets loading to true beforehand, so the
        // presenter's later setRefreshing(false) passes this check.
        if (loading == refreshing) {
            return;
        }
        this.loading = refreshing;
        swipeLayout.setRefreshing(refreshing);
        // Redraws only when refreshing ends, once the new data is in place.
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showFirstPage(ListLessonFeedDataBean data) {
        // Null data or an empty dataList changes nothing here; in those cases the presenter shows
        // an empty or error status instead.
        if (data != null && data.dataList != null) {
            if (data.dataList.size() > 0) {
                removeStatusFragment();
                List<BookBean> books = data.getBooks();
                if (books.size() > 0) {
                    this.bookCount = books.size();
                    // The list is replaced rather than appended to, so a pull-to-refresh starts
                    // over, and bookCount becomes this page's size.
                    this.books.clear();
                    this.books.addAll(books);
                    // The footer is chosen by whether more books remain: totalCount 25 with 10
                    // loaded gives 1010, totalCount 8 with 8 loaded gives 1021.
                    if (data.totalCount > bookCount) {
                        recycleView.addLoadMoreItem(1010);
                    } else {
                        recycleView.addLoadMoreItem(1021);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void showNextPage(ListLessonFeedDataBean data) {
        // A null page (failed request or cached reply past the first page) shows the no-more
        // footer; a non-null but empty page calls showError.
        if (data == null || data.dataList == null || data.dataList.size() == 0) {
            if (data == null) {
                recycleView.showNoMore();
            } else {
                recycleView.showError();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        List<BookBean> books = data.getBooks();
        if (books.size() > 0) {
            // Inserts before the last item so the footer stays at the end; with 10 books plus the
            // footer it inserts at index 10. The footer from showFirstPage must be present, since
            // an empty list gives index -1 and ArrayList throws.
            this.books.addAll(this.books.size() - 1, books);
            bookCount += books.size();
            // E.g. totalCount 25: with 20 loaded the footer keeps loading, and with 25 it ends.
            if (data.totalCount > bookCount) {
                recycleView.showLoading();
            } else {
                // showError() sets the no-more footer (1021).
                recycleView.showError();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the next 10 books, starting after those already loaded.
        presenter.loadPage(bookCount, 10);
    }

    @Override
    public void onRefresh() {
        // Resetting bookCount and marking loading lets the first-page reply replace the list and
        // clear the refresh spinner.
        bookCount = 0;
        loading = true;
        presenter.load();
    }

    @Override
    public void openAllBooks() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://all_book_activity")));
        // finish() drops the shelf from the back stack once all books are opened.
        finish();
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }
}
