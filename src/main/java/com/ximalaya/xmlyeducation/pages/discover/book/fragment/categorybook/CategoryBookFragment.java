/*
 * Shows one category's books in a paged list with pull-to-refresh and a footer entry for loading
 * more. The category arrives as a fragment argument, onCreateView builds a presenter for it, and
 * onActivityCreated starts the first load. The presenter answers through showBooks, which replaces
 * the list, and appendBooks, which inserts a page before the footer entry. loadedCount tracks how
 * many books are held and serves as the offset of the next page. Tapping a book collects every
 * BookBean in the list and opens the player at the tapped book's index.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategory;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookItemAdapter;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;


public class CategoryBookFragment extends BaseTabFragment
	implements CategoryBookContract.View, LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {
	private BookCategory category;
	private ListBooksBean listBooks;
	private RefreshRecycleView recyclerView;
	private SwipeToLoadLayout swipeLayout;
	private RefreshAdapter adapter;
	private List<Object> items;
	private CategoryBookContract.Presenter presenter;
	/**
	 * Mirror of the swipe spinner state, compared in setRefreshing to skip redundant updates.
	 */
	private boolean refreshing;
	/**
	 * Number of books currently held. It is reset to 0 on refresh and sent as the offset of the
	 * next page, e.g. 20 after two pages of 10.
	 */
	private int loadedCount;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Requires fragment arguments to exist. The category under this key may still be null,
		// which the presenter handles by just ending the refresh.
		category = getArguments().getParcelable("CATEGORY_COURSE");
		presenter = new CategoryBookPresenter(this, category);
		View view = inflater.inflate(R.layout.fragment_category_course, container, false);
		recyclerView = view.findViewById(R.id.recyclerView);
		swipeLayout = view.findViewById(R.id.swipe_layout);
		swipeLayout.setOnRefreshListener(this);
		items = new ArrayList<>();
		adapter = new RefreshAdapter();
		adapter.setItems(items);
		BookItemAdapter bookAdapter = new BookItemAdapter(getActivity());
		bookAdapter.setClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// Only BookBean rows are registered with this click listener, so the cast holds at
				// any clicked position.
				BookBean book = (BookBean) items.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
				intent.putExtra("from", 1003);
				intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
				intent.putExtra("title", book.title);
				intent.putExtra("bookId", book.bookId);
				// One less than the list size, leaving out the trailing footer entry; 10 books
				// plus the footer sends 10.
				intent.putExtra("totalCount", items.size() - 1);
				// The player gets the books in list order without the footer, together with the
				// tapped book's index in that list.
				List<BookBean> bookBeanList = initEmptyView();
				int bookIndex = findBookIndex(book, bookBeanList);
				PlayerUtils.startBookPlay(getActivity(), intent, bookBeanList, bookIndex);
			}
		});
		adapter.register(BookBean.class, bookAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setIGetData(adapter);
		recyclerView.setIUpdateFooter(adapter);
		recyclerView.setIRefreshMoreData(this);
		return view;
	}

	/**
	 * Matches by bookId rather than by reference and returns the first hit. For ids 5, 7, 9 and a
	 * tapped 7 the result is 1. With no match it falls back to 0, so the player starts at the
	 * first book.
	 */
	private int findBookIndex(BookBean book, List<BookBean> bookBeanList) {
		int size = bookBeanList.size();
		for (int i = 0; i < size; i++) {
			if (book.bookId == bookBeanList.get(i).bookId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Builds a new list holding only the BookBean entries of items, in order, dropping the footer
	 * and any other type. An empty items list gives an empty result.
	 */
	private List<BookBean> initEmptyView() {
		int size = items.size();
		List<BookBean> bookBeanList = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			if (items.get(i) instanceof BookBean) {
				bookBeanList.add((BookBean) items.get(i));
			}
		}
		return bookBeanList;
	}

	@Override
	public void attach(CategoryBookContract.Presenter presenter) {

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With CategoryBookPresenter this shows the loading status and fetches the first page, so
		// the first load waits until the activity exists.
		presenter.destroy();
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		// onLoadMore sets the flag to true without touching the spinner, so the presenter's later
		// setRefreshing(false) still gets past this check and stops it.
		if (this.refreshing == refreshing) {
			return;
		}
		this.refreshing = refreshing;
		swipeLayout.setRefreshing(refreshing);
		if (!refreshing) {
			// Redraws only when refreshing ends, after the presenter has delivered its results.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showBooks(ListBooksBean listBooks) {
		// A null or empty response keeps whatever is already shown, including after a failed
		// refresh where the presenter passes null.
		if (listBooks == null || listBooks.data == null || listBooks.data.dataList == null || listBooks.data.dataList.size() <= 0) {
			return;
		}
		this.listBooks = listBooks;
		loadedCount = this.listBooks.data.dataList.size();
		items.clear();
		items.addAll(this.listBooks.data.dataList);
		// The footer state comes from the server total: totalCount 25 with 10 loaded adds 1010,
		// and 10 of 10 adds 1021.
		if (this.listBooks.data.totalCount > loadedCount) {
			recyclerView.addLoadMoreItem(1010);
		} else {
			recyclerView.addLoadMoreItem(1021);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void appendBooks(ListBooksBean listBooks) {
		if (listBooks != null && listBooks.data != null && listBooks.data.dataList != null && listBooks.data.dataList.size() > 0) {
			// insert before the footer item
			items.addAll(items.size() - 1, listBooks.data.dataList);
			// Keeps the next offset in step: 10 loaded plus a page of 10 gives 20.
			loadedCount += listBooks.data.dataList.size();
			recyclerView.showLoading();
			adapter.notifyDataSetChanged();
		} else {
			// A null page ends paging. The presenter sends null both on failure and for a cached
			// answer past the first page. A non-null but empty page shows the error footer
			// instead.
			if (listBooks == null) {
				recyclerView.showNoMore();
			} else {
				recyclerView.showError();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// Requests the next page of 10, starting right after the books already loaded.
		presenter.loadMore(loadedCount, 10);
	}

	@Override
	public void onLoadMore() {
		// Shared refresh path for the swipe callbacks: the offset restarts at 0 before the
		// presenter reloads page one.
		loadedCount = 0;
		refreshing = true;
		presenter.refresh();
	}

	@Override
	public void onRefresh() {
		onLoadMore();
	}

	@Override
	public int getContentFrameId() {
		return R.id.content_framelayout;
	}
}
