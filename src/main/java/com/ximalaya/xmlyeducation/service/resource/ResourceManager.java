/*
 * Stores per-user play progress for books, courses and lessons, and records downloaded resources,
 * through DAOs taken from the storage service. Save methods build a record on the caller's thread,
 * keyed by the current user's uid and enterprise id, and post it as a message. Both handlers share
 * one background looper, so writes run one at a time in the order they were posted. On that thread
 * the record handler merges each new record with the stored row so saved progress does not drop.
 * Query methods read the DAOs directly on the calling thread, and many return early, null or 0
 * when nobody is logged in.
 */
package com.ximalaya.xmlyeducation.service.resource;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.record2.BookPlayRecord;
import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;
import com.ximalaya.xmlyeducation.service.record2.CourseRecordBean;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;
import com.ximalaya.xmlyeducation.service.record.PlayRecordUtils;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.databases.BookRecordBeanDao;
import com.ximalaya.xmlyeducation.storage.databases.CourseRecordBeanDao;
import com.ximalaya.xmlyeducation.storage.databases.DownloadBeanDao;
import com.ximalaya.xmlyeducation.storage.databases.LessonRecordBeanDao;
import com.ximalaya.xmlyeducation.storage.databases.LocalStorageResourceDao;

import java.util.ArrayList;
import java.util.List;

public class ResourceManager {
    private static volatile ResourceManager instance;

    /**
     * This is the what code for download writes. The record handler uses the literal codes 100
     * (book), 101 (course), 102 (lesson) and 103 (course timestamp).
     */
    private final int resourceMessageCode = 10;
    private final int progressMessageCode = 11;
    private Handler resourceHandler = null;
    private Handler recordHandler = null;
    private StorageProvider storage;
    private AccountDelegate accountService = null;

    /**
     * Returns (uid, enterpriseId) for the logged-in user, or null when nobody is logged in or the
     * account has no UserInfo. Callers use the pair as the prefix of record and download keys.
     */
    public Pair<Long, Integer> getUserIds() {
        if (!accountService.isLogin()) {
            return null;
        }
        UserInfo user = accountService.currentAccount().getUserInfo();
        if (user == null) {
            return null;
        }
        return new Pair<>(user.uid, user.enterpriseId);
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    private ResourceManager() {
        // A single thread serves both handlers, so download and record writes are serialized
        // together and never run concurrently.
        HandlerThread handlerThread = new HandlerThread("ResourceManager");
        handlerThread.start();
        resourceHandler = new DownloadWriteHandler(handlerThread.getLooper());
        recordHandler = new RecordWriteHandler(handlerThread.getLooper());
        storage = (StorageProvider) MainApplication.getInstance().getService("storage");
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    /**
     * Builds the book record on the caller's thread and posts it with code 100. Progress is not
     * set here; the handler computes it from chapter id and position.
     */
    public void saveBookRecord(long bid, int currentChapterId, int positionOfCurrentChapter) {
        BookPlayRecord bookRecord = new BookPlayRecord();
        Pair<Long, Integer> userIds = getUserIds();
        if (userIds == null) return;
        bookRecord.setKey(buildRecordKey(userIds, DownloadRecordManager.buildKey(bid, IContentBean.CONTENT_TYPE_BOOK, IContentBean.MEDIA_AUDIO)));
        bookRecord.setBookId(bid);
        bookRecord.setEnterpriseId(userIds.second);
        bookRecord.setUid(userIds.first);
        bookRecord.setCurrentChapterId(currentChapterId);
        bookRecord.setPositionOfCurrentChapter(positionOfCurrentChapter);
        bookRecord.setUpdateTime(System.currentTimeMillis());
        Message message = recordHandler.obtainMessage(100);
        message.obj = bookRecord;
        recordHandler.sendMessage(message);
    }

    /**
     * Looks up the current user's book records with an IN query on their keys. Ids without a
     * stored record are simply absent, and the list order need not match the order of ids.
     */
    public List<BookPlayRecord> getBookRecordsByIds(Long... ids) {
        BookRecordBeanDao bookRecordDao = (BookRecordBeanDao) storage.getDao(BookPlayRecord.class);
        Pair<Long, Integer> userId = getUserIds();
        List<String> names = new ArrayList<>();
        for (Long id : ids) {
            names.add(buildRecordKey(userId, DownloadRecordManager.buildKey(id, IContentBean.CONTENT_TYPE_BOOK, IContentBean.MEDIA_AUDIO)));
        }
        return bookRecordDao.queryBuilder().where(BookRecordBeanDao.Properties.Key.in(names.toArray()))
                .list();
    }

    /**
     * Returns up to limit book records of the current user, with the newest updateTime first, or
     * null when nobody is logged in.
     */
    public List<BookPlayRecord> getRecentBookRecords(int limit) {
        BookRecordBeanDao bookRecordDao = (BookRecordBeanDao) storage.getDao(BookPlayRecord.class);
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return null;
        return bookRecordDao.queryBuilder()
                .where(BookRecordBeanDao.Properties.EnterpriseId.eq(userId.second))
                .where(BookRecordBeanDao.Properties.Uid.eq(userId.first))
                .orderDesc(BookRecordBeanDao.Properties.UpdateTime)
                .limit(limit)
                .list();
    }

    /**
     * force travels as arg1 (1 or 0). With force, the handler adds the stored learned count to the
     * new one before computing progress.
     */
    public void saveCourseRecord(long cid, int lessonId, int lastPosition, boolean force) {
        // lessonId is stored as learnedCount and lastPosition as totalCount, and the handler
        // computes course progress from these two values.
        CourseRecordBean courseRecord = new CourseRecordBean();
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return;
        courseRecord.setId(buildRecordKey(userId, DownloadRecordManager.buildKey(cid, IContentBean.CONTENT_TYPE_COURSE, IContentBean.MEDIA_AUDIO)));
        courseRecord.setCourseId(cid);
        courseRecord.setEnterpriseId(userId.second);
        courseRecord.setUserId(userId.first);
        courseRecord.setTotalCount(lastPosition);
        courseRecord.setRecordTime(System.currentTimeMillis());
        courseRecord.setLearnedCount(lessonId);
        Message message = recordHandler.obtainMessage(101);
        message.obj = courseRecord;
        message.arg1 = force ? 1 : 0;
        recordHandler.sendMessage(message);
    }

    /**
     * Posts only the course key with code 103. The handler then refreshes recordTime of an
     * existing course record, which moves it to the front of getRecentCourseRecords, and does
     * nothing when no record exists.
     */
    public void updateCourseTimestamp(long cid) {
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return;
        String key = buildRecordKey(userId, DownloadRecordManager.buildKey(cid, IContentBean.CONTENT_TYPE_COURSE, IContentBean.MEDIA_AUDIO));
        Message message = recordHandler.obtainMessage(103);
        message.obj = key;
        recordHandler.sendMessage(message);
    }

    /**
     * Same lookup as getBookRecordsByIds, but with course content keys matched against the Id
     * column.
     */
    public List<CourseRecordBean> getCourseRecordsByIds(Long... ids) {
        CourseRecordBeanDao courseRecordDao = (CourseRecordBeanDao) storage.getDao(CourseRecordBean.class);
        Pair<Long, Integer> userId = getUserIds();
        List<String> names = new ArrayList<>();
        for (Long id : ids) {
            names.add(buildRecordKey(userId, DownloadRecordManager.buildKey(id, IContentBean.CONTENT_TYPE_COURSE, IContentBean.MEDIA_AUDIO)));
        }
        return courseRecordDao.queryBuilder().where(CourseRecordBeanDao.Properties.Id.in(names.toArray()))
                .list();
    }

    /**
     * Returns up to limit course records of the current user, with the newest recordTime first, or
     * null when nobody is logged in.
     */
    public List<CourseRecordBean> getRecentCourseRecords(int limit) {
        CourseRecordBeanDao courseRecordDao = (CourseRecordBeanDao) storage.getDao(CourseRecordBean.class);
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return null;
        return courseRecordDao.queryBuilder()
                .where(CourseRecordBeanDao.Properties.EnterpriseId.eq(userId.second))
                .where(CourseRecordBeanDao.Properties.UserId.eq(userId.first))
                .orderDesc(CourseRecordBeanDao.Properties.RecordTime)
                .limit(limit)
                .list();
    }

    /**
     * Posts with code 102, and the handler computes lesson progress from lastPosition against
     * duration.
     */
    public void saveLessonRecord(long id, long cid, int lastPosition, int duration) {
        PlaybackStats lessonRecord = new PlaybackStats();
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return;
        lessonRecord.setId(buildRecordKey(userId, DownloadRecordManager.buildKey(id, IContentBean.CONTENT_TYPE_LESSON, IContentBean.MEDIA_AUDIO)));
        lessonRecord.setLessonId(id);
        lessonRecord.setCourseId(cid);
        lessonRecord.setEnterpriseId(userId.second);
        lessonRecord.setUserId(userId.first);
        lessonRecord.setRecordTime(System.currentTimeMillis());
        lessonRecord.setLastLoc(lastPosition);
        lessonRecord.setDuration(duration);
        Message message = recordHandler.obtainMessage(102);
        message.obj = lessonRecord;
        recordHandler.sendMessage(message);
    }

    /**
     * Same lookup as for books, using lesson content keys. The log line records which thread made
     * the query.
     */
    public List<PlaybackStats> getLessonRecordsByIds(long... ids) {
        Log.i("downloadlearnprogress", "getLessonRecord:" + Thread.currentThread().getName());
        LessonRecordBeanDao lessonRecordDao = (LessonRecordBeanDao) storage.getDao(PlaybackStats.class);
        Pair<Long, Integer> userId = getUserIds();
        List<String> names = new ArrayList<>();
        for (long id : ids) {
            names.add(buildRecordKey(userId, DownloadRecordManager.buildKey(id, IContentBean.CONTENT_TYPE_LESSON, IContentBean.MEDIA_AUDIO)));
        }
        return lessonRecordDao.queryBuilder().where(LessonRecordBeanDao.Properties.Id.in(names.toArray()))
                .list();
    }

    public int countLessonRecords() {
        LessonRecordBeanDao lessonRecordDao = (LessonRecordBeanDao) storage.getDao(PlaybackStats.class);
        Pair<Long, Integer> userId = getUserIds();
        // With no logged-in user the count is 0 and no query runs.
        if (userId == null) return 0;
        // Counts every lesson record of the current user.
        return lessonRecordDao.queryBuilder()
                .where(LessonRecordBeanDao.Properties.EnterpriseId.eq(userId.second))
                .where(LessonRecordBeanDao.Properties.UserId.eq(userId.first))
                .list().size();
    }

    /**
     * Filters on the course id, orders by RecordTime and takes the first
     * entry. Returns null when nothing matches.
     */
    public PlaybackStats getLatestLessonRecord(long course) {
        LessonRecordBeanDao lessonRecordDao = (LessonRecordBeanDao) storage.getDao
                (PlaybackStats.class);
        Pair<Long, Integer> userId = getUserIds();
        if (userId == null) return null;
        List<PlaybackStats> lessonRecordList = lessonRecordDao.queryBuilder()
                .where(LessonRecordBeanDao.Properties.EnterpriseId.eq(userId.second))
                .where(LessonRecordBeanDao.Properties.UserId.eq(userId.first))
                .where(LessonRecordBeanDao.Properties.CourseId.eq(course))
                .orderDesc(LessonRecordBeanDao.Properties.RecordTime)
                .list();
        if (lessonRecordList == null || lessonRecordList.size() == 0)
            return null;
        return lessonRecordList.get(0);
    }

    // Record keys are prefixed with uid and enterprise id so each user keeps separate records
    private String buildRecordKey(Pair<Long, Integer> userId, String name) {
        // For uid 42, enterprise 7 and name K the key is 42+7+K. userId must be non-null, because
        // its fields are read directly.
        return String.valueOf(userId.first) + "+" + String.valueOf(userId.second) + "+" + name;
    }

    /**
     * Only posts the request. The raw JSON and both rows are written on the background thread, and
     * nothing is written there if no user is logged in by then.
     */
    public void saveDownloadResource(DownloadRequest request) {
        Message msg = resourceHandler.obtainMessage();
        msg.what = resourceMessageCode;
        msg.obj = request;
        resourceHandler.sendMessage(msg);
    }

    public boolean removeDownload(String uri) {
        // The uri is used as resourceId, so the user's row key here has the same user-prefixed
        // form that the download handler stores as the row id.
        Pair<Long, Integer> userId = getUserIds();
        boolean shouldDelete = false;
        String key = buildRecordKey(userId, uri);
        DownloadBeanDao
                downloadDao = (DownloadBeanDao) storage.getDao
                (DownloadBean.class);
        // The user's own row is removed first, so the query below sees only other users' rows for
        // this uri.
        downloadDao.deleteByKey(key);
        // The stored resource is deleted only when no row, for any user, still has this uri as its
        // ResourceId. The method returns true exactly when deletion was done.
        List<DownloadBean> downloadList = downloadDao.queryBuilder()
                .where(DownloadBeanDao.Properties.ResourceId.eq(uri))
                .list();
        if (downloadList == null || downloadList.size() == 0) {
            shouldDelete = true;
            ((LocalStorageResourceDao) storage.getDao(DownloadRequest.class)).deleteByKey(uri);
        }
        return shouldDelete;
    }

    /**
     * Runs on the shared background looper. In the three progress cases it loads the stored row by
     * key and saves the larger of the stored and newly computed progress, so saved progress for a
     * key never decreases. Example: stored 0.6 and new 0.4 save 0.6, while new 0.8 saves 0.8.
     */
    class RecordWriteHandler extends Handler {
        RecordWriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    BookPlayRecord bookRecord = (BookPlayRecord) msg.obj;
                    BookRecordBeanDao bookRecordDao = (BookRecordBeanDao) storage.getDao(BookPlayRecord.class);
                    BookPlayRecord p = bookRecordDao
                            .load(bookRecord.getKey());
                    double ratio = PlayRecordUtils.calcProgress((int) bookRecord.getCurrentChapterId(), bookRecord
                            .getPositionOfCurrentChapter());
                    if (p != null && p.getProgress() > ratio) ratio = p.getProgress();
                    bookRecord.setProgress(ratio);
                    // insertOrReplace overwrites the whole row, so chapter, position and
                    // updateTime come from the newest call while progress keeps the maximum.
                    bookRecordDao.insertOrReplace(bookRecord);
                    break;
                }
                case 101: {
                    CourseRecordBean courseRecord = (CourseRecordBean) msg.obj;
                    boolean force = false;
                    // saveCourseRecord sets arg1 to 1 when force is requested.
                    if (msg.arg1 == 1) force = true;
                    CourseRecordBeanDao courseRecordDao = (CourseRecordBeanDao) storage.getDao
                            (CourseRecordBean.class);
                    CourseRecordBean p = courseRecordDao.load(courseRecord.getId());
                    // Example: a stored learnedCount of 3 and a new one of 2 give calcProgress(5,
                    // totalCount) with force, or calcProgress(2, totalCount) without it.
                    double value;
                    if (p != null) {
                        // With force, progress is computed from the stored learnedCount plus the new
                        // one.
                        value = PlayRecordUtils.calcProgress(force ? p.getLearnedCount() + courseRecord.getLearnedCount() :
                                courseRecord.getLearnedCount(), courseRecord.getTotalCount());
                        // The stored progress still wins when it is larger, even under force.
                        if (p.getProgress() > value) value = p.getProgress();
                    } else {
                        // For a first record, learnedCount 0 is treated as 1.
                        value = PlayRecordUtils.calcProgress(courseRecord.getLearnedCount() == 0 ? 1 :
                                courseRecord.getLearnedCount(), courseRecord.getTotalCount());
                    }
                    courseRecord.setProgress(value);
                    // The saved row keeps the new learnedCount, not the sum used for progress
                    // under force.
                    courseRecordDao.insertOrReplace(courseRecord);
                    break;
                }
                case 102: {
                    PlaybackStats lessonRecord = (PlaybackStats) msg.obj;
                    LessonRecordBeanDao lessonRecordDao = (LessonRecordBeanDao) storage.getDao
                            (PlaybackStats.class);
                    PlaybackStats p = lessonRecordDao.load(lessonRecord.getId());
                    double ratio = PlayRecordUtils.calcProgress(lessonRecord.getLastLoc(), lessonRecord
                            .getDuration());
                    if (p != null && p.getProgress() > ratio) {
                        ratio = p.getProgress();
                    }
                    lessonRecord.setProgress(ratio);
                    lessonRecordDao.insertOrReplace(lessonRecord);
                    break;
                }
                case 103: {
                    String oldCourseRecordID = (String) msg.obj;
                    CourseRecordBeanDao courseRecordDao = (CourseRecordBeanDao) storage.getDao
                            (CourseRecordBean.class);
                    CourseRecordBean p = courseRecordDao.load(oldCourseRecordID);
                    // With no stored course record this returns, so no record is created just to
                    // carry a timestamp.
                    if (p == null) return;
                    p.setRecordTime(System.currentTimeMillis());
                    // The row is written back unchanged apart from recordTime, so its progress
                    // stays as stored.
                    courseRecordDao.insertOrReplace(p);
                }
            }
        }
    }

    /**
     * Handles code 10 on the shared looper. It serializes the source bean to raw JSON according to
     * the raw type, then writes a user-scoped DownloadBean and the DownloadRequest itself.
     */
    class DownloadWriteHandler extends Handler {
        DownloadWriteHandler(Looper looper) {
            super(looper);
        }

        /**
         * Fetched lazily on the first message, so the DAO lookup happens on the background thread.
         */
        private LocalStorageResourceDao localResourceDao = null;

        @Override
        public void handleMessage(Message msg) {
            if (localResourceDao == null)
                localResourceDao = (LocalStorageResourceDao) storage.getDao(DownloadRequest.class);
            switch (msg.what) {
                case resourceMessageCode: {
                    DownloadRequest downloadRequest = (DownloadRequest) msg.obj;
                    // A null request or one without a raw type is dropped and nothing is written.
                    if (downloadRequest == null || downloadRequest.getRawType() == null) return;
                    // Only book, course and lesson set raw JSON, each casting getSource to its own
                    // bean type. Other raw types keep their existing raw JSON but are still
                    // stored.
                    switch (downloadRequest.getRawType()) {
                        case "book":
                            downloadRequest.setRawJson(((BookBean) downloadRequest.getSource()).json());
                            break;
                        case "course":
                            downloadRequest.setRawJson(((CourseBean) downloadRequest.getSource()).json());
                            break;
                        case "lesson":
                            downloadRequest.setRawJson(((LessonBean) downloadRequest.getSource()).json());
                            break;
                    }
                    DownloadBeanDao downloadDao = (DownloadBeanDao) storage.getDao(DownloadBean.class);
                    DownloadBean download = new DownloadBean();

                    Pair<Long, Integer> userIds = getUserIds();
                    // If nobody is logged in when the message runs, neither row is written, even
                    // though raw JSON was already set on the request.
                    if (userIds == null) return;
                    // The id is the user-scoped key and resourceId the raw uri. removeDownload
                    // depends on both.
                    download.setUserId(userIds.first);
                    download.setEnterpriseId(userIds.second);
                    download.setId(buildRecordKey(userIds, downloadRequest.getId()));
                    download.setResourceId(downloadRequest.getId());
                    download.setRealContentId(downloadRequest.getRealContentId());
                    download.setContentType(downloadRequest.getContentType());
                    download.setMediaType(downloadRequest.getMediaType());
                    download.setDownloadTime(System.currentTimeMillis());

                    // The DownloadBean is written before the request. Both writes use
                    // insertOrReplace, so saving the same download again replaces the rows with
                    // the same key instead of adding duplicates.
                    downloadDao.insertOrReplace(download);
                    localResourceDao.insertOrReplace(downloadRequest);
                }
            }

        }
    }
}
