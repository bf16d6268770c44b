/*
 * Loads a downloaded course and turns it into the rows the detail view shows. loadData asks the
 * model for the course, then on an IO thread maps the course's lesson ids to playback stats from
 * ResourceManager. Back on the main thread, mergeProgress pairs each downloaded lesson with its
 * stored progress and the result goes to the view. If the ids cannot be produced or the stats
 * lookup fails, the view still gets the course with whatever entries were built, usually none. A
 * model error shows a status view whose click calls destroy, which here simply runs loadData
 * again.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailPresenter extends BasePresenter<DetailContract.View, DetailContract.Model> implements DetailContract.Presenter{
    public DetailPresenter(DetailContract.View view, DetailContract.Model model) {
        super(view, model);
    }

    /**
     * Runs a new load instead of releasing anything; the fragment's onViewCreated and the error
     * retry both depend on this.
     */
    @Override
    public void destroy() {
        loadData();
    }

    @Override
    public void loadData() {
        // Called without a null check on the view, unlike the callbacks below.
        getView().showLoading();
        getModel().loadCourse(new ResultCallback<CourseDownloadRecord>(){
            @Override
            public void onSuccess(final CourseDownloadRecord course) {
                final DetailContract.View view = getView();
                if(view != null) {
                    // Created once per successful load and shared by both subscribers, so the
                    // error path shows whatever the merge managed to add, which is normally
                    // nothing.
                    final List<RecordEntry> items = new ArrayList<>();
                    Observable.create(new ObservableOnSubscribe<long[]>() {
                        @Override
                        public void subscribe(ObservableEmitter<long[]> emitter) throws Exception {
                            // A course whose lesson list is null or empty yields null here, and
                            // this emits an error. For example, a record with 0 lessons ends in
                            // onLoadError and shows the header with no rows.
                            long[] lessonIds = getLessonIds(course);
                            if (lessonIds == null) {
                                emitter.onError(new NullPointerException("LessonIDs is null"));
                                return;
                            }
                            emitter.onNext(lessonIds);
                            emitter.onComplete();
                        }
                    }).map(new Function<long[], List<PlaybackStats>>(){

                        @Override
                        public List<PlaybackStats> apply(long[] lessonIds) throws Exception {
                            // Runs on the IO scheduler set by subscribeOn below; only the
                            // consumers run on the main thread.
                            return ResourceManager.getInstance().getLessonRecordsByIds(lessonIds);
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PlaybackStats>>() {
                        @Override
                        public void accept(List<PlaybackStats> playbackStats) throws Exception {
                            mergeAndNotify(playbackStats);

                        }

                        public void mergeAndNotify(List<PlaybackStats> recordList) throws Exception {
                            mergeProgress(recordList, course, items);
                            notifyView(view, course, items);
                        }
                    }, new Consumer<Throwable>(){

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onLoadError(throwable);
                        }

                        public void onLoadError(Throwable throwable) throws Exception {
                            view.clearStatus();
                            view.showCourse(course, items);
                        }
                    });
                }

            }
            @Override
            public void onError(int reason, String msg) {
                DetailContract.View view = getView();
                if (view != null){
                    // The numeric arguments are passed through to the view's status display
                    // unchanged.
                    view.showStatus(10, -1,  null, new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            destroy();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void refresh() {
        // The model must update its lessons before loadData reads them, so this order matters.
        getModel().refresh();
        loadData();
    }

    private void notifyView(DetailContract.View view, CourseDownloadRecord course,
                            List<RecordEntry> recordEntries) {
        view.clearStatus();
        view.showCourse(course, recordEntries);
    }

    private void mergeProgress(List<PlaybackStats> rList,
                               CourseDownloadRecord course, @NonNull List<RecordEntry> items) {
        Log.i("downloadlearnprogress", "addProgress : " + Thread.currentThread().getName());

        // Returns early, leaving items empty, when either list is null.
        List<DownloadRecord> lessons = course.lessons;
        if (lessons ==  null || rList == null) return;
        int lessonSize = lessons.size();
        int pSize = rList.size();
        // LinkedHashMap keeps the download order for the rows. Lessons that share a content id
        // collapse into the last one, so each id gets only one row.
        Map<Long, DownloadRecord> allLesson = new LinkedHashMap<>();
        Map<Long, PlaybackStats> playbackLesson = new HashMap<>();
        for (int i = 0; i < lessonSize; i++) {
            DownloadRecord rec = lessons.get(i);
            allLesson.put(rec.getRealContentId(), rec);
        }
        for (int j = 0; j < pSize; j++) {
            PlaybackStats playbackRecord = rList.get(j);
            playbackLesson.put(playbackRecord.getLessonId(), playbackRecord);
        }

        for (Long id : allLesson.keySet()) {
            DownloadRecord record = allLesson.get(id);
            if (playbackLesson.containsKey(id)) {
                // For example, lessons with ids 5 and 7 and stats only for 7 with progress 40 give
                // entries (0, lesson 5) and (40, lesson 7). The progress value is cast to int.
                items.add(new RecordEntry((int) playbackLesson.get(id).getProgress(),record));
            } else {
                items.add(new RecordEntry(0, record));
            }
        }
    }

    /**
     * 按照顺序获取课程的所有课时ID，如果获取不到则返回null，课程为空时返回空数组
     *
     * @param course 课程实体类
     * @return 课时ID集合
     */
    @Nullable
    private long[] getLessonIds(@Nullable CourseDownloadRecord course) {
        Log.i("downloadlearnprogress", "courseToLessonIds:" + Thread.currentThread().getName());
        // A null course returns an empty array, not null, so it reaches the stats lookup with no
        // ids instead of taking the error path.
        if (course == null) {
            return new long[0];
        }
        List<DownloadRecord> lessons = course.lessons;
        if (lessons == null) {
            return null;
        }
        int count = lessons.size();
        if (count == 0) {
            return null;
        }
        long[] lessonIds = new long[count];
        for (int i = 0; i < count; i++) {
            lessonIds[i] = lessons.get(i).getRealContentId();
        }
        return lessonIds;
    }
}
