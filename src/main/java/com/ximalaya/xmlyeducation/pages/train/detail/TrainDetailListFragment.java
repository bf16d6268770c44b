/*
 * Shows the contents of one training as a paged list of mixed item types. initViews registers
 * binders for courses, books, exams and a BaseBean row on a RefreshAdapter that shares the items
 * list. onViewCreated then starts a TrainDetailListPresenter with the trainId argument. The
 * presenter calls showList for the first page, showEmpty when there are no items, appendList for
 * later pages and showStatus on failure. onLoadMoreRequested asks for the next page using the
 * count already loaded, and a scroll-to-top button appears once the list has scrolled far enough.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.train.TrainExamBean;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.PartLoadingFragment;
import com.ximalaya.xmlyeducation.pages.common.PartNetworkErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.train.UnsupportedTrainAdapter;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class TrainDetailListFragment extends BaseLoaderFragment implements View.OnClickListener,
    TrainDetailContract.ListView, LoadMoreListener {
  private RefreshRecycleView recyclerView;
  private RefreshAdapter adapter;
  /**
   * The adapter gets this same list instance, so item clicks index into it directly and every
   * change is followed by notifyDataSetChanged.
   */
  private List<Object> items;
  private View toTopButton;

  private TrainDetailContract.ListPresenter presenter;
  /**
   * Sum of vertical scroll deltas since the last showList, used to show or hide the top button.
   */
  private int scrollOffset;
  private long trainId;

  /**
   * loadedCount is the next offset sent to loadPage; totalCount is the total reported with the
   * first page.
   */
  private int loadedCount;
  private int totalCount;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_train_detail_list, container, false);
    if (getArguments() != null) {
      // Without arguments trainId stays 0; a missing key gives -1.
      trainId = getArguments().getLong("trainId", -1);
    }
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    // destroy() on this presenter shows the loading page and requests the first page, so this one
    // call starts the initial load.
    new TrainDetailListPresenter(this, trainId).destroy();
  }

  private void initViews(@NonNull View view) {
    recyclerView = view.findViewById(R.id.rv_target);
    adapter = new RefreshAdapter();
    items = new ArrayList<>();
    adapter.setItems(items);
    adapter.register(CourseBean.class, new CourseAdapter(getActivity()));
    BookListAdapter bookAdapter = new BookListAdapter(getActivity());
    // position indexes items directly because the adapter renders this same list.
    bookAdapter.setClickListener(new OnItemClickListener.EmptyItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        BookBean book = (BookBean) items.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
        intent.putExtra("title", book.title);
        intent.putExtra("bookId", book.bookId);
        startActivity(intent);
      }
    });
    adapter.register(BookBean.class, bookAdapter);
    adapter.register(TrainExamBean.class, new TrainExamAdapter(getActivity()));

    UnsupportedTrainAdapter unsupportedAdapter = new UnsupportedTrainAdapter();
    // Rows of class BaseBean bind no data; a tap only shows a long toast.
    unsupportedAdapter.setClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and the toast is skipped then.
        if (activity != null) {
          ToastUtils.showToast(activity, "当前版本不支持该任务类型", Toast.LENGTH_LONG);
        }
      }
    });
    adapter.register(BaseBean.class, unsupportedAdapter);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false));
    recyclerView.setIRefreshMoreData(this);
    recyclerView.setIUpdateFooter(adapter);
    recyclerView.setIGetData(adapter);

    toTopButton = view.findViewById(R.id.to_top);
    toTopButton.setOnClickListener(this);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dy is positive when scrolling down. If thumbnailSize were 200, three 80px scrolls would
        // reach 240 and show the button, and a 50px scroll back would leave 190 and hide it.
        scrollOffset += dy;
        if (scrollOffset > AppConfig.thumbnailSize) {
          toTopButton.setVisibility(View.VISIBLE);
        }
        else {
          toTopButton.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  /**
   * Reloads from scratch through the presenter, whose destroy() shows loading and fetches the
   * first page. Does nothing before setPresenter has run.
   */
  public void initEmptyView() {
    if (presenter != null) {
      presenter.destroy();
    }
  }

  @Override
  public void showStatus(int status, int type, String errMsg, @Nullable final View.OnClickListener listener) {
    // Codes 10 and 21 replace only this fragment's content frame with an error page whose retry
    // calls the caller's listener; other codes use the base handling.
    if (status == 10 || status == 21) {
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
    }
    else {
      super.showStatus(status, type, errMsg, listener);
    }
  }

  @Override
  public void showLoading() {
    setContentFragment(PartLoadingFragment.newInstance());
  }

  @Override
  public void setPresenter(TrainDetailContract.ListPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showList(ListLessonFeedDataBean dataBean) {
    // Null or empty data is ignored here, because the presenter sends an empty first page to
    // showEmpty instead.
    if (dataBean != null && dataBean.dataList != null && dataBean.dataList.size() != 0) {
      scrollOffset = 0;
      totalCount = dataBean.totalCount;
      loadedCount = dataBean.dataList.size();
      items.clear();
      items.addAll(dataBean.dataList);
      // The footer item gets one code when the server has more items and another when all are
      // loaded; e.g. a total of 25 with 10 loaded takes the first branch.
      if (dataBean.totalCount > loadedCount) {
        recyclerView.addLoadMoreItem(1010);
      }
      else {
        recyclerView.addLoadMoreItem(1021);
      }
      adapter.notifyDataSetChanged();
      // Jumps to the top because the whole list was replaced.
      recyclerView.scrollToPosition(0);
    }
  }

  @Override
  public void showEmpty() {
    // Shows the no-content layout without a retry listener.
    showStatus(R.layout.fragment_train_none_content, null);
  }

  @Override
  public void appendList(ListLessonFeedDataBean dataBean) {
    if (dataBean != null && dataBean.dataList != null && dataBean.dataList.size() != 0) {
      // New rows go in ahead of the last element of items, which stays at the end.
      items.addAll(items.size() - 1, dataBean.dataList);
      // The next offset grows with each page, e.g. 10 after the first page of 10 and 20 after a
      // second one.
      loadedCount += dataBean.dataList.size();
      recyclerView.showLoading();
    }
    else if (dataBean == null) {
      recyclerView.showNoMore();
    }
    else {
      recyclerView.showError();
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public int getContentFrameId() {
    return R.id.frame_content;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.to_top) {
      recyclerView.scrollToPosition(0);
    }
  }

  @Override
  public void onLoadMoreRequested() {
    // Asks for 10 items starting at loadedCount; presenter must already be set, and a loadedCount
    // of 0 would be treated as a first page.
    presenter.loadPage(loadedCount, 10);
  }
}
