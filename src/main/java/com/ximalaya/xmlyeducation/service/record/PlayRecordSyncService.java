/*
 * Batches book and lesson play records for upload by extending StatRecorder with SyncPlayDataCell
 * entries. syncBook and syncLesson each turn a DataToServer into a cell and push it. The custom
 * cache helper merges a cell into a matching pending entry (same book, or same lesson and course),
 * otherwise storing it through the base push. httpUpload receives serialised content, parses it
 * back into cells, splits them into book and lesson records, and posts them as one batchRecord
 * request. Cached data lives under syncplayrecorddata/ plus a per-user child directory, which
 * changeCacheDir can redirect.
 */
package com.ximalaya.xmlyeducation.service.record;

import android.content.Context;

import com.google.gson.Gson;
import com.ximalaya.ting.android.clean.manager.source.RecordRepository.BatchRecordBean;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.record.bean.SyncPlayDataCell;
import com.ximalaya.xmlyeducation.service.record.bean.SyncTimeToServerBookBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncTimeToServerCourseBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncToServerBookBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncToServerDataBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncToServerLessonBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;
import com.brilelia.ting.android.statisticsservice.recorder.StatRecorder;
import com.brilelia.ting.android.statisticsservice.recorder.StatCacheHelper;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayRecordSyncService extends StatRecorder<SyncPlayDataCell> {
    /**
     * The trailing separator lets a child directory name be appended directly.
     */
    public static final String BASE_PLAYER_RECORDS_DIR = "syncplayrecorddata" + File.separator;
    /**
     * Kept so changeCacheDir can reach the helper; it is null until the base class calls
     * createCacheHelper.
     */
    private StatCacheHelper<SyncPlayDataCell> cacheHelper;
    private HttpClient mHttpService = null;

    public PlayRecordSyncService(Context context, String httpUrl, int poolSize, int intervalInSecond, int
            maxSizeLimited, String childPath
    ) {
        super(context, httpUrl, poolSize, intervalInSecond, maxSizeLimited, childPath);
        mHttpService = (HttpClient) MainApplication.getInstance().getService("http");
    }

    @Override
    protected StatCacheHelper<SyncPlayDataCell> createCacheHelper(Context context, int maxSize) {
        // The storage path is BASE_PLAYER_RECORDS_DIR followed by the inherited cacheDir value.
        cacheHelper = new StatCacheHelper<SyncPlayDataCell>(context, maxSize, BASE_PLAYER_RECORDS_DIR + cacheDir) {
            @Override
            public int push(SyncPlayDataCell cell) {
                // Merges instead of appending when a pending item has the same positive bookId, or
                // the same lessonId and courseId with a positive lessonId. The > 0 guards stop
                // default zero ids from matching. Only location and studyTime change on a match.
                // For example, pending book 5 at location 100 with 30 time, then book 5 at
                // location 160 with 20 time, gives location 160 and time 50, and the list size is
                // unchanged.
                boolean b = false;
                // Locks the list inherited from the base helper, so the scan and update cannot
                // interleave with other code that locks the same list.
                synchronized (statWraperList) {
                    int size = statWraperList.size();
                    if (size > 0) {
                        for (SyncPlayDataCell item : statWraperList) {
                            if (item.bookId == cell.bookId) {
                                if (cell.bookId > 0) {
                                    b = true;
                                }
                            }
                            if (item.lessonId == cell.lessonId && item.courseId == cell.courseId) {
                                if (cell.lessonId > 0) {
                                    b = true;
                                }
                            }
                            if (b) {
                                item.location = cell.location;
                                if (cell.studyTime > 0) {
                                    item.studyTime = item.studyTime + cell.studyTime;//统计总时间
                                }
                                break;
                            }
                        }
                    }
                }
                if (b) {
                    return statWraperList.size();
                } else {
                    // 如果未更新，则保存
                    return super.push(cell);
                }
            }
        };
        return cacheHelper;
    }

    /**
     * Takes a subdirectory name under BASE_PLAYER_RECORDS_DIR; it has no effect before the cache
     * helper exists.
     */
    public final void changeCacheDir(String cacheDirPath) {
        if (cacheHelper != null) {
            cacheHelper.changeCacheDir(BASE_PLAYER_RECORDS_DIR + cacheDirPath);
        }
    }

    @Override
    protected void httpUpload(final String content, final StatRecorder.UploadCallback callback) {
        System.out.println("update_webserver:      准备上传服务器-----开始啦" + content);
        try {
            // 用gson把上传内容反序列化
            Gson gson = JsonParsing.getGsonInstance();
            StatDataSuite<SyncPlayDataCell> list = gson.fromJson(content, ConvertSyncToServer.class);

            //新数据转换成服务器需要的数据格式
            SyncToServerDataBean mBatchRecordBean = new SyncToServerDataBean();
            List<SyncToServerBookBean> syncBookRecordBeans = new ArrayList<>();
            List<SyncToServerLessonBean> syncLessonRecordBeans = new ArrayList<>();
            List<SyncTimeToServerBookBean> syncTimeToServerBookBeans = new ArrayList<>();
            List<SyncTimeToServerCourseBean> syncTimeToServerCourseBeans = new ArrayList<>();
            if (null != list) {
                for (int i = 0; i < list.getWraperDataListSize(); ++i) {
                    SyncPlayDataCell cell = list.getWraperDataItem(i);
                    //新数据转换成服务器需要的数据格式
                    if (cell.bookId > 0) {
                        if (cell.studyTime > 0) {
                            SyncTimeToServerBookBean syncTimeToServerBookBean = new SyncTimeToServerBookBean(cell.bookId, cell.studyTime, cell.enterpriseId);
                            syncTimeToServerBookBeans.add(syncTimeToServerBookBean);
                        }
                        SyncToServerBookBean syncBookRecordBean = new SyncToServerBookBean(cell.bookId, cell.location, cell.recordTime, cell.enterpriseId);
                        syncBookRecordBeans.add(syncBookRecordBean);
                    } else {
                        if (cell.studyTime > 0) {
                            SyncTimeToServerCourseBean syncTimeToServerCourseBean = new SyncTimeToServerCourseBean(cell.courseId, cell.lessonId, cell.studyTime, cell.enterpriseId);
                            syncTimeToServerCourseBeans.add(syncTimeToServerCourseBean);
                        }
                        SyncToServerLessonBean syncLessonRecordBean = new SyncToServerLessonBean(cell.courseId, cell.lessonId, cell.location, cell.recordTime, cell.enterpriseId);
                        syncLessonRecordBeans.add(syncLessonRecordBean);
                    }
                }
            }

            // These arrays are empty when parsing gave null or no cells of that kind; the request
            // body is built from these two arrays only.
            mBatchRecordBean.bookRecords = (syncBookRecordBeans.toArray(new SyncToServerBookBean[]{}));
            mBatchRecordBean.lessonRecords = (syncLessonRecordBeans.toArray(new SyncToServerLessonBean[]{}));
            String requestParam = gson.toJson(mBatchRecordBean);

            //这里对网络进行了容错，失败后此统计不会上传也会产生丢失
            ApiClient apiClient = ApiClient.Companion.getInstance();
            if (apiClient != null) {
                // The request runs on the io scheduler and its result is observed on the main
                // thread. Success reports code 200 through the callback.
                apiClient.getServerApi().batchRecord(requestParam)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<BatchRecordBean>) (json) -> {
                            callback.onUploadResult(200, 0);
                            System.out.println("update_webserver:      上传服务器success");
                        }, (e) -> {
                            e.printStackTrace();
                            System.out.println("update_webserver:      上传服务器fail");
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传bookRecord到服务器
     */
    public void syncBook(PlayRecordService.DataToServer info) {
        // Leaves lessonId and courseId at their defaults, so the book id alone drives merging and
        // the book branch in httpUpload.
        SyncPlayDataCell c = new SyncPlayDataCell();
        c.location = info.location;
        c.bookId = info.id;
        c.studyTime = info.studyTime;
        c.recordTime = info.recordTime;
        c.enterpriseId = info.enterpriseId;
        push(c);
    }

    /**
     * 上传lessonRecord到服务器
     */
    public void syncLesson(PlayRecordService.DataToServer info) {
        // The DataToServer id becomes lessonId and its courseId is copied. Together they form the
        // merge key in the cache helper's push.
        SyncPlayDataCell c = new SyncPlayDataCell();
        c.location = info.location;
        c.lessonId = info.id;
        c.courseId = info.courseId;
        c.studyTime = info.studyTime;
        c.recordTime = info.recordTime;
        c.enterpriseId = info.enterpriseId;
        push(c);
    }

    /**
     * This method and the two after it have empty bodies, so calls to them record nothing.
     */
    public void onEvent(String name, Map<String, Object> kv) {
    }

    public void onEventElapseLog(String name, Map<String, Object> kv) {
    }

    public void onEventSync(String name, Map<String, Object> kv) {
    }
}
