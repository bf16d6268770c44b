/*
 * Lists completed book downloads together with their reading progress. Each onResume reloads the
 * list: an empty result swaps in an empty-state child fragment. Otherwise the records' content ids
 * are sent on an IO thread to ResourceManager for play records, and on the main thread the results
 * are joined by book id into RecordEntry rows. If that lookup fails, every record is shown with
 * progress 0. The batch button opens the batch-delete screen with type 103.
 */
package com.ximalaya.xmlyeducation.pages.minedownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BookDownloadViewBinder;
import com.ximalaya.xmlyeducation.service.record2.BookPlayRecord;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MineDownloadBookFragment extends BaseTabFragment implements View.OnClickListener {

    private TextView countText;
    private TextView batchOperateView;
    /**
     * Assigned in onViewCreated; initEmptyView only runs from onResume, which comes after the view
     * exists.
     */
    private DownloadQueue downloadService;

    private RecyclerView recyclerView;
    private me.drakeet.multitype.MultiTypeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_download_tab, container, false);
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = view.findViewById(R.id.tv_count);
        batchOperateView = view.findViewById(R.id.tv_batch_operate);
        recyclerView = view.findViewById(R.id.rv_target);
        adapter = new me.drakeet.multitype.MultiTypeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance()));
        recyclerView.setAdapter(adapter);
        // RecordEntry is the only registered type, so every item passed to setItems must be a
        // RecordEntry.
        adapter.register(RecordEntry.class, new BookDownloadViewBinder(getActivity()));
        batchOperateView.setOnClickListener(this);

        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");

    }

    @Override
    public void setUserVisibleHint(boolean isVideo) {
        super.setUserVisibleHint(isVideo);
        if(isVideo){
            Bundle arg = getArguments();
            if (arg != null) {
                String from = SimpleTrackHelper.Companion.getFromPageFromBundle(arg);
                if (from != null) {
                    SimpleTrackHelper.Companion.getInstance().recordStartDownloadPage("download_book", from);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up downloads finished or deleted while the page was
        // hidden, for example after returning from the batch-delete screen.
        initEmptyView();
    }

    private void initEmptyView() {
        final List<DownloadRecord> records = downloadService.queryCompletedRecords();
        // null and empty are handled alike. The status fragment fills the content frame, and the
        // adapter is cleared so stale rows disappear.
        if (null == records || records.size() <= 0) {
            showEmptyState();
            adapter.setItems(new ArrayList());
            adapter.notifyDataSetChanged();
            countText.setText("全部0个书籍");
        } else {
            final int count = records.size();
            List<RecordEntry> dataList = new ArrayList<>(count);
            // Ids are copied in download order, so ids[i] belongs to records.get(i).
            Long[] ids = new Long[count];
            for (int i = 0; i < count; i++) {
                ids[i] = records.get(i).getRealContentId();
            }
            // The map step runs on an IO thread, and the result is delivered on the main thread so
            // the callbacks can touch views.
            Single.just(ids)
                    .map(new Function<Long[], List<BookPlayRecord>>() {
                        @Override
                        public List<BookPlayRecord> apply(Long[] longs) throws Exception {
                            Log.i("bookprogress", "getBookRecord : " + Thread.currentThread().getName());
                            // The returned list is matched to downloads by book id below, so its
                            // order does not have to follow ids.
                            return ResourceManager.getInstance().getBookRecordsByIds(longs);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BookPlayRecord>>() {
                        @Override
                        public void accept(List<BookPlayRecord> bookPlayRecords) throws Exception {
                            Log.i("bookprogress", "showdata : " + Thread.currentThread().getName());
                            List<RecordEntry> dataList = new ArrayList<>(count);
                            // Both maps are keyed by book id, so downloads sharing a book id
                            // collapse into one row. Rows keep the download order. The count text
                            // still uses records.size().
                            Map<Long, BookPlayRecord> progressMap = new HashMap<>();
                            Map<Long, DownloadRecord> downloadMap = new LinkedHashMap<>();
                            // When records share an id, the later one replaces the value but keeps
                            // the first one's position in the LinkedHashMap. For example, records
                            // A(5), B(7), C(5) yield a row for 5 holding C, then a row for 7,
                            // while the count text says 3.
                            for (int i = 0; i < count; i++) {
                                DownloadRecord record = records.get(i);
                                downloadMap.put(record.getRealContentId(), record);
                            }
                            for (int i = 0, size = bookPlayRecords.size(); i < size; i++) {
                                BookPlayRecord playRecord = bookPlayRecords.get(i);
                                progressMap.put(playRecord.getBookId(), playRecord);
                            }
                            Set<Long> bookIdSet = downloadMap.keySet();
                            for (long bookId : bookIdSet) {
                                // The double progress is truncated by the int cast, so 42.9
                                // becomes 42.
                                double progressValue = progressMap.get(bookId).getProgress();
                                DownloadRecord downloadRecord = downloadMap.get(bookId);
                                dataList.add(new RecordEntry((int) progressValue, downloadRecord));
                            }
                            countText.setText("全部" + records.size() + "个书籍");
                            adapter.setItems(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // With no progress available, each download gets its own row at 0
                            // without merging by id, so here the count equals the row count.
                            Log.e("bookprogress", "getBookRecord failed", throwable);
                            List<RecordEntry> dataList = new ArrayList<>(count);
                            for (int i = 0; i < count; i++) {
                                dataList.add(new RecordEntry(0, records.get(i)));
                            }
                            countText.setText("全部" + records.size() + "个书籍");
                            adapter.setItems(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_batch_operate:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
                // This extra separates the book tab's request from the course tab's, which sends
                // 101.
                intent.putExtra("type", 103);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Replaces whatever is in the content frame with the no-books status layout.
     * commitAllowingStateLoss keeps the commit from throwing if state has already been saved.
     */
    public void showEmptyState() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseStatusFragment fragment = BaseStatusFragment.newInstance(R.layout.fragment_error_download_book_none);
        transaction.replace(getContentFrameId(), fragment);
        transaction.commitAllowingStateLoss();
    }

}
