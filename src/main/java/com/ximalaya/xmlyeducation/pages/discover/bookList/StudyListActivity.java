/*
 * Shows one study list: a detail header, the list's books and a closing placeholder row, with a
 * subscribe toggle. The list id comes from the launching intent and is handed to the presenter
 * through getListId. showDetail and showList only store their beans. The visible items are rebuilt
 * in refreshItems, which runs whenever the status is cleared and after a subscription change
 * succeeds. Subscribe clicks go to the presenter, and its success and failure callbacks set the
 * detail's subRel flag and show a toast, cancelling the previous one.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyDetailBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListDetailBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class StudyListActivity extends BaseFragmentStatusLoaderActivity
	implements StudyListContract.View, SubscribeClickListener {
	private RecyclerView recyclerView;
	private MultiTypeAdapter adapter;
	/**
	 * Holds mixed row types in order: the detail data, BookBean rows and one BookListPlaceholder.
	 */
	private List items;
	private StudyListContract.Presenter presenter;
	/**
	 * Stays -1 until onCreate reads the intent extra, and remains -1 when that extra is missing.
	 */
	private int listId = -1;
	private StudyListBean listBean;
	private StudyListDetailBean detail;
	@Nullable
	private WeakReference<Toast> toastRef;
	/**
	 * Ensures the page-open event is recorded only once, even if showDetail runs again.
	 */
	private boolean subscribeTracked = false;

	@Override
	protected ToolbarHelper getTitleBar() {
		return null;
	}

	@Override
	public void clearStatus() {
		// Items are rebuilt before the base class clears the status, so stored data becomes
		// visible together with the content.
		refreshItems();
		super.clearStatus();
	}

	private void refreshItems() {
		// Rebuilt from scratch each time, so any earlier header, books and placeholder are
		// dropped.
		items.clear();
		if (detail != null && detail.data != null) {
			items.add(detail.data);
		}
		if (listBean != null
			&& listBean.data != null && listBean.data.dataList != null && listBean.data.dataList.size() > 0) {
			List<BookBean> bookBeanList = listBean.data.getBookBeanList();
			if (bookBeanList != null) {
				int size = bookBeanList.size();
				boolean subRel = false;
				// subRel is copied onto every book as subStudylist 1 or 0, which StudyBookAdapter
				// uses to show or hide progress. With no detail it is 0.
				if (detail != null && detail.data != null) {
					subRel = detail.data.subRel;
				}
				for (int i = 0; i < size; i++) {
					bookBeanList.get(i).subStudylist = subRel ? 1 : 0;
				}
				items.addAll(bookBeanList);
			}
		}
		// The placeholder is added even when there is no header and no book.
		items.add(new BookListPlaceholder());
		adapter.notifyDataSetChanged();
	}

	@NonNull
	private String getFromPage() {
		// Falls back to an empty string when the intent or the extra is absent, so tracking never
		// receives null.
		if (getIntent() != null) {
			String page = getIntent().getStringExtra("extra_string_from_page");
			return page == null ? "" : page;
		}
		return "";
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUseDefaultStatus(true);
		setContentView(R.layout.activity_study_list);
		listId = getIntent().getIntExtra("study_list_id", -1);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recyclerView = findViewById(R.id.recyclerView);
		adapter = new MultiTypeAdapter();
		items = new ArrayList();
		adapter.setItems(items);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		adapter.register(StudyDetailBean.class, new StudyDetailViewBinder(this, this));
		// This local variable shadows the adapter field, so the registrations below go through
		// this.adapter.
		BaseClickAdapter adapter = new StudyBookAdapter(this);
		adapter.setClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// position counts the header row when it exists, which is why the player index
				// below subtracts it.
				BookBean book = (BookBean) items.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
				intent.putExtra("from", 1003);
				intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
				intent.putExtra("title", book.title);
				intent.putExtra("bookId", book.bookId);
				intent.putExtra("totalCount", listBean.data.dataList.size());
				// the first list item is the detail header when detail exists
				int headerCount = items.get(0) instanceof StudyDetailBean ? 1 : 0;
				// With the header present, a tap at position 1 opens book index 0. Book rows exist
				// only after listBean was stored, so it is non-null here.
				PlayerUtils.startBookPlay(StudyListActivity.this, intent, listBean.data.getBookBeanList(), position - headerCount);
			}
		});
		this.adapter.register(BookBean.class, adapter);
		this.adapter.register(BookListPlaceholder.class, new StudyListEndBinder(this));
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		presenter = new BookListPresenterImpl(this);
		presenter.destroy();
	}

	@Override
	public void attach(StudyListContract.Presenter presenter) {

	}

	@Override
	public int getContentFrameId() {
		return R.id.frame_content;
	}

	@Override
	public void showDetail(StudyListDetailBean detail) {
		if (detail == null || detail.data == null) {
			return;
		}
		this.detail = detail;
		if (!subscribeTracked) {
			SimpleTrackHelper.Companion.getInstance().recordStartBookListDetailPage(String.valueOf(detail.data.listId), getFromPage());
			subscribeTracked = true;
		}
	}

	@Override
	public void showList(StudyListBean listBean) {
		// A missing or empty list keeps the previous one, and nothing is displayed until
		// refreshItems runs.
		if (listBean == null || listBean.data == null || listBean.data.dataList == null || listBean.data.dataList.size() <= 0) {
			return;
		}
		this.listBean = listBean;
	}

	@Override
	public int getListId() {
		return listId;
	}

	@Override
	public void onSubscribeClick() {
		// Requires showDetail to have stored a detail first.
		if (detail.data == null) {
			return;
		}
		// The current subRel decides the direction: a subscribed list is unsubscribed and an
		// unsubscribed one is subscribed, each tracked with the matching boolean.
		if (detail.data.subRel) {
			unsubscribe();
			SimpleTrackHelper.Companion.getInstance()
				.recordBookListSubscribe(String.valueOf(detail.data.listId), false);
		} else {
			subscribe();
			SimpleTrackHelper.Companion.getInstance()
				.recordBookListSubscribe(String.valueOf(detail.data.listId), true);
		}
	}

	public void subscribe() {
		presenter.subscribe();
	}

	public void unsubscribe() {
		presenter.unsubscribe();
	}

	@Override
	public void onSubscribeFail() {
		// Marks the list unsubscribed again without rebuilding the rows.
		if (detail.data != null) {
			detail.data.subRel = false;
		}
		cancelToast();
		Toast toast = com.ximalaya.xmlyeducation.widgets.CustomToast.show(this, R.string.msg_sub_fail, Toast.LENGTH_SHORT);
		toastRef = new WeakReference<>(toast);
	}

	private void cancelToast() {
		// The toast may already have been collected, and then there is nothing to cancel.
		if (toastRef != null) {
			Toast toast = toastRef.get();
			if (toast != null) {
				toast.cancel();
			}
		}
	}

	@Override
	public void onSubscribeSuccess() {
		cancelToast();
		// This toast uses the application context, while onSubscribeFail uses this activity.
		Toast toast = com.ximalaya.xmlyeducation.widgets.CustomToast.show(MainApplication.getInstance(), "已订阅", Toast.LENGTH_SHORT);
		toastRef = new WeakReference<>(toast);
		if (detail.data != null) {
			detail.data.subRel = true;
		}
		// Rebuilding pushes the new subRel onto every book, so the progress labels appear.
		refreshItems();
	}

	@Override
	public void onUnsubscribeFail() {
		if (detail.data != null) {
			// Restores the subscribed state after a failed unsubscribe.
			detail.data.subRel = true;
		}
		cancelToast();
		Toast toast = com.ximalaya.xmlyeducation.widgets.CustomToast.show(MainApplication.getInstance(), "取消失败", Toast.LENGTH_SHORT);
		toastRef = new WeakReference<>(toast);
	}

	@Override
	public void onUnsubscribeSuccess() {
		cancelToast();
		Toast toast = com.ximalaya.xmlyeducation.widgets.CustomToast.show(MainApplication.getInstance(), "已取消订阅", 100);
		toastRef = new WeakReference<>(toast);
		if (detail.data != null) {
			detail.data.subRel = false;
		}
		// Rebuilding sets subStudylist to 0 on every book, which hides the progress labels.
		refreshItems();
	}
}
