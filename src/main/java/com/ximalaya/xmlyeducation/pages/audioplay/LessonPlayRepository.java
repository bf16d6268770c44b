/*
 * Supplies the audio-play screen's model. It holds the current book, lesson and play-type
 * selections, and loads book detail, lesson detail and lesson lists either from the server through
 * ApiClient or, when RUN_MODE is 1002, from records kept by the download service. Server calls run
 * on the RxJava io scheduler and deliver results on the Android main thread. Download records
 * registered through setDownloadRecord join one task group whose status listener writes status and
 * progress into them and then runs the change listener. Because RUN_MODE is static, one value
 * governs every instance.
 */
package com.ximalaya.xmlyeducation.pages.audioplay;

import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.common.callback.Callback;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager.TaskGroup;
import com.ximalaya.xmlyeducation.service.download.DownloadStatusListener;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.track.TrackConverter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import retrofit2.HttpException;
import retrofit2.Response;

public class LessonPlayRepository implements AudioPlayContract.AudioPlayModel {

    /**
     * Looked up from the application's service registry when the instance is created; the
     * constructor needs it to build the task group, and the offline branches use the same service.
     */
    private DownloadQueue dataService = (DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey);

    /**
     * Keyed by generated id, because the listener looks records up by the download task's id;
     * entries come only from setDownloadRecord.
     */
    private LongSparseArray<DownloadRecord> tasksById = new LongSparseArray<>();
    /**
     * Maps a record's real content id to its generated id, so getTaskById can go from content id
     * to tasksById in two lookups.
     */
    private LongSparseArray<Integer> taskIndexById = new LongSparseArray<>();
    private TaskGroup downloadQueue;

    private Callback changeListener;

    public LessonPlayRepository() {
        List<DownloadRecord> records = new ArrayList<>();
        // The group starts with no records, since the list is empty; records are added one at a
        // time by setDownloadRecord.
        downloadQueue = dataService.createGroup(records.toArray(new DownloadRecord[0]));
        downloadQueue.setListener(new DownloadStatusListener() {

            // One timestamp is shared by every task in the group, so the once-per-second throttle
            // below applies to the group as a whole, not to each download.
            private long lastUpdateTime = -1;

            @Override
            protected void progress(final BaseDownloadTask task, final int soFar, final int total) {
                // Converts bytes to a whole percentage. The 100L forces long arithmetic: for soFar
                // 30,000,000 and total 60,000,000, the int product 3,000,000,000 would overflow,
                // but the long form gives 50. A total of 0 yields 0 instead of dividing by zero.
                int progress;
                if (total == 0) {
                    progress = 0;
                } else {
                    progress = (int) (soFar * 100L / total);
                }
                // Events for tasks that were never registered here, or were already dropped by
                // getTaskById, are ignored.
                DownloadRecord record = tasksById.get(task.getId());
                if (record == null) {
                    return;
                }

                int oldProgress = record.getDownloadProgress();

                long current = System.currentTimeMillis();
                // A changed percentage is written only if more than 1000 ms have passed since the
                // last write. For example, a move from 40 to 41 only 500 ms after the last write
                // is skipped, and the record keeps 40. Any record whose status is not yet 1, such
                // as one still at 0 from pending, is always updated and announced at once.
                if ((oldProgress != progress && (current - lastUpdateTime) > 1000) || record.getStatus() != 1) {
                    lastUpdateTime = current;
                    record.setStatus(1);
                    record.setDownloadProgress(progress);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                DownloadRecord record = tasksById.get(task.getId());
                if (record != null) {
                    // Status 4 is the value that setDownloadRecord refuses to register and that
                    // makes getTaskById drop the record.
                    record.setStatus(4);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFar, int total) {
                // Same percentage rule as progress, but a pause always updates the record, with no
                // throttling.
                int progress = total == 0 ? 0 : (int) (soFar * 100L / total);
                DownloadRecord record = tasksById.get(task.getId());

                if (record != null) {
                    record.setDownloadProgress(progress);
                    record.setStatus(2);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DownloadRecord record = tasksById.get(task.getId());
                if (record == null) {
                    return;
                }
                //403 时不更新状态
                if (e instanceof FileDownloadHttpException && ((FileDownloadHttpException) e).getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    return;
                }

                // Running out of storage gets status 5; any other error, apart from the 403 case
                // above, gets status 3.
                if (e instanceof FileDownloadOutOfSpaceException) {
                    record.setStatus(5);
                } else {
                    record.setStatus(3);
                }
                if (changeListener != null) {
                    changeListener.run();
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                DownloadRecord item = tasksById.get(task.getId());
                if (item != null) {
                    item.setStatus(1);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFar, int total) {
                DownloadRecord record = tasksById.get(task.getId());
                if (record != null) {
                    record.setStatus(0);
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }
        });
    }

    private BookBean book;




    private long bookId;

    private long lessonId;

    private long albumId;

    /**
     * Holds whatever setPlayMode receives and returns it from getPlayType, with no range check.
     */
    private int selectedIndex;

    /**
     * 播放模式
     * 1001 - 云端播放
     * 1002 - 本地播放
     */
    public static int RUN_MODE = 1001;

    /**
     * Set only by a successful server response in loadLessonDetail. The offline path never stores
     * its result, so this stays null or keeps the last server result.
     */
    @Nullable
    private LessonDetailDataBean lessonDetail;

    @Nullable
    public LessonDetailDataBean getLessonDetail() {
        return lessonDetail;
    }

    @Override
    public void setPresenter(AudioPlayContract.AudioPlayPresenterApi audioPlayPresenterApi) {

    }

    @Override
    public void setBook(BookBean book) {
        this.book = book;
    }

    @Override
    public BookBean getBook() {
        return this.book;
    }

    @Override
    public void setBookId(long bookId) {

        this.bookId = bookId;
    }

    @Override
    public long getBookId() {
        return bookId;
    }

    @Override
    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public long getLessonId() {
        return lessonId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    @Override
    public void setPlayMode(int mode) {
        selectedIndex = mode;
    }

    @Override
    public int getPlayType() {
        return selectedIndex;
    }

    @Override
    public void loadBookDetail(long id, ResultCallback<BookBean> callback) {
        // Data comes from storage only in local mode with no connection. The callback then runs
        // synchronously on the caller's thread rather than on the main thread.
        if (RUN_MODE == 1002 && !NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
            DownloadQueue downloadQueue = (DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
            //查询教材列表
            DownloadRecord books = downloadQueue.findAudioRecord(id, 4);
            callback.onSuccess(TrackConverter.downloadToBook(books));

            return;
        }

        ApiClient apiClient = ApiClient.Companion.getInstance();
        // With no ApiClient instance the method returns without calling the callback, so the
        // caller hears nothing.
        if (apiClient == null) {
            return;
        }

        apiClient.getServerApi().getBookDetail(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<BookDetailBean>>() {
                               @Override
                               public void accept(Response<BookDetailBean> bookBeanResponse) throws Exception {
                                   // A missing body reports -1 with an empty message. A body
                                   // counts as success only when ret is 0 and data is present;
                                   // otherwise the server's own ret and msg are passed on.
                                   BookDetailBean body = bookBeanResponse.body();
                                   if (body == null) {
                                       callback.onError(-1, "");
                                   } else if (body.ret == 0 && body.data != null) {
                                       callback.onSuccess(body.data);
                                   } else {
                                       callback.onError(body.ret, body.msg);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure of the request stream, such as a network or parse error, is
                        // reported as -1 with an empty message.
                        throwable.printStackTrace();
                        callback.onError(-1, "");
                    }
                });
    }

    @Override
    public LessonDetailDataBean getLesson() {
        return lessonDetail;
    }


    @Override
    public void loadLessonDetail(final long lessonId, final ResultCallback callback) {
        if(RUN_MODE == 1002 && !NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
            // Builds the lesson from downloaded records as audio media and answers synchronously;
            // lessonDetail is not updated on this path.
            LessonDetailDataBean detail = TrackConverter.lessonDetailFromDownload(lessonId, IContentBean.MEDIA_AUDIO);
            callback.onSuccess(detail);

        }else {
            ApiClient apiClient = ApiClient.Companion.getInstance();
            if (apiClient == null) {
                return;
            }

            apiClient.getServerApi().getLessonDetail(lessonId)
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<LessonDetailBean>>() {
                        @Override
                        public void accept(TypeWrapper<LessonDetailBean> wrapper) throws Exception {
                            LessonDetailBean body = wrapper.getTypedValue();
                            if (body == null) {
                                // An empty body that came from the cache is dropped silently; only
                                // an empty network body reports an error.
                                if (!wrapper.isCache()) callback.onError(-1, "");
                            } else if (body.ret == 0 && body.data != null) {
                                // Stored before the callback runs, so code inside onSuccess can
                                // already read it through getLesson or getLessonDetail.
                                lessonDetail = body.data;
                                callback.onSuccess(body.data);
                            } else {
                                callback.onError(body.ret, body.msg);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // When the wrapped exception reports cache success, the error is
                            // swallowed, and no onError follows a result that has already been
                            // delivered.
                            if (throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }

                            // For HTTP failures the status code and message reach the caller;
                            // every other throwable becomes -1 with an empty message.
                            if (throwable instanceof HttpException) {
                                HttpException httpException = (HttpException) throwable;
                                callback.onError(httpException.code(), httpException.message());
                            } else {
                                callback.onError(-1, "");
                            }
                        }
                    });
        }
    }

    @Override
    public void loadLessonList(long bookId, final ResultCallback callback) {
        // Unlike the two detail loaders, local mode here uses downloaded records even when the
        // network is available.
        if(RUN_MODE == 1002) {
            List<DownloadRecord> tracks = ((DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey)).getAudioLessons(bookId);

            callback.onSuccess(TrackConverter.downloadsToListLessonData(tracks));

        }else {
            ApiClient apiClient = ApiClient.Companion.getInstance();
            if (apiClient == null) {
                return;
            }

            apiClient.getServerApi().listLessons(bookId, 0, 800, 1, 1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListLessonBean>() {
                                   @Override
                                   public void accept(ListLessonBean listLessonBean) throws Exception {
                                       // Throwing inside the success consumer routes the null case
                                       // to the error consumer below, which reports -1 with an
                                       // empty message.
                                       if (listLessonBean == null) {
                                           throw new Exception();
                                       }
                                       callback.onSuccess(listLessonBean.data);
                                   }
                               }
                            , new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.onError(-1, "");
                        }
                    });
        }
    }

    @Override
    public void setDownloadRecord(DownloadRecord record) {
        // Null records and those already at status 4 are not registered. A second record with the
        // same content id replaces that id's index entry, while the earlier record stays in
        // tasksById.
        if(record != null && record.getStatus() != 4 ) {
            downloadQueue.addRecords( dataService, record);
            tasksById.append(record.getGenerateId(), record);
            taskIndexById.append( record.getRealContentId(), record.getGenerateId());
        }
    }

    @Override
    public DownloadRecord getTaskById(long id) {
        // -1 marks a content id that was never registered or has already been dropped; the method
        // then returns null.
        int taskId = taskIndexById.get(id, -1);
        if( taskId == -1 ) return null;
        DownloadRecord task = tasksById.get(taskId);
        // A completed record is still returned once, but both index entries are removed. For
        // example, the first call after completion returns the record with status 4, and the next
        // call with the same id returns null.
        if( task.getStatus() == 4) {
            taskIndexById.remove( id );
            tasksById.remove( taskId);
        }
        return task;
    }

    @Override
    public void setChangeListener(Callback callback) {
        // Only one listener is held; a new call replaces the previous one, and null stops
        // notifications, since every event checks for null.
        this.changeListener = callback;
    }
}
