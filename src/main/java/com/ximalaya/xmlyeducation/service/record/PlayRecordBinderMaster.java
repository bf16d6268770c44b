/*
 * Stores book and lesson play records locally and forwards them to a bound PlayRecord service. A
 * lazily built singleton binds the service from a helper thread that waits on a latch. All
 * database writes, ResourceManager updates and remote record calls go through one HandlerThread
 * handler, so they run one at a time in queue order. The public recordBook and recordLesson
 * methods write a per-user latest-play row, then queue a message whose arg1 of 1 also sends the
 * record to the service and schedules a delayed flush. While unbound, flushes retry and a binder
 * death triggers a rebind. An account switch to a different user broadcasts a cache-clear intent.
 */
package com.ximalaya.xmlyeducation.service.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ximalaya.ting.android.clean.manager.CacheManager;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.aidl.PlayRecord;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.record2.CourseRecordBean;
import com.ximalaya.xmlyeducation.service.record2.LatestPlayRecord;
import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.databases.BookDbRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.CourseDbRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.LatestPlayRecordBeanDao;
import com.ximalaya.xmlyeducation.storage.databases.LessonsDbRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.LocalStorageResourceDao;
import com.ximalaya.xmlyeducation.storage.download.BookDbRecord;
import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.download.LessonsDbRecord;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import retrofit2.Response;

public class PlayRecordBinderMaster implements AccountListener<Account> {

    /**
     * Delay in ms for the RECORD_DELAY_FLUSH queued after each synced record. The first delayed
     * flush to run removes the later ones, so records sent within this gap share one remote flush.
     */
    public static final long FLUSH_GAP_TIME = 1000L;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PlayRecordBinderMaster instance;
    private MyServiceConnection mConnection;
    private Context mContext;
    /**
     * Set when a bind starts, so connectToRecordService binds only once. onServiceDisconnected and
     * binderDied clear it so a new bind can start.
     */
    private boolean mIsStartService = false;
    /**
     * Remote proxy from onServiceConnected. It is null before the first connection and is set to
     * null by binderDied.
     */
    private PlayRecord mPlayRecordServiceStub;
    /**
     * Gates every handler message and addStudyCount. The connection callback and the start thread
     * set it; disconnect and binder death clear it.
     */
    private boolean mIsBindedToService = false;
    private HandlerThread mDataToRecordProcessThread;
    private Handler mHandler;
    /**
     * A new latch is made for each bind attempt. onServiceConnected counts it down once, which
     * releases the waiting start thread.
     */
    private CountDownLatch mCountDownLatch;
    private ResourceManager mResourceManager;
    /**
     * Static and assigned in getInstance only after the constructor returns, so the constructor
     * itself must not use it.
     */
    private static StorageProvider mStorageService;
    private static LoginController<Account> mAccountService;

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in a PlayRecord proxy so the handler can make typed remote
            // calls.
            mPlayRecordServiceStub = PlayRecord.Stub.asInterface(service);
            mIsBindedToService = true;
            try {
                // Lets mDeathRecipient rebind if the service process dies; a failure to link is
                // only printed.
                mPlayRecordServiceStub.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The start thread creates the latch before it calls bindService.
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The stub is left in place, but clearing both flags makes the handler drop messages
            // and lets connectToRecordService bind again.
            mIsBindedToService = false;
            mIsStartService = false;
        }
    }

    class SendDataToRecordProcessHandler extends Handler {

        /**
         * obj is a BookRecordEntity; arg1 of 1 also sends it to the service.
         */
        static final int RECORD_BOOK = 10;

        /**
         * obj is a Pair with the course id first and the LessonRecordEntity second.
         */
        static final int RECORD_LESSON = 11;

        /**
         * arg2 holds the retries left while unbound; flush() starts it at 3.
         */
        static final int RECORD_FLUSH = 15;

        /**
         * Runs after FLUSH_GAP_TIME, clears pending flush messages and queues one fresh
         * RECORD_FLUSH.
         */
        static final int RECORD_DELAY_FLUSH = 16;

        SendDataToRecordProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only RECORD_FLUSH is retried while unbound; book and lesson messages that arrive
            // before binding are dropped with their local writes, not requeued.
            if (mIsBindedToService) {
                try {
                    switch (msg.what) {
                        case RECORD_BOOK:
                            BookRecordEntity entity = (BookRecordEntity) msg.obj;
                            // The local row and the ResourceManager record are written before the
                            // remote call, so local history is kept even when arg1 is 2.
                            BookDbRecordDao bookRecordDao = (BookDbRecordDao) mStorageService.getDao(BookDbRecord.class);
                            BookDbRecord bookDbRecord = new BookDbRecord();
                            bookDbRecord.setBookId(entity.bookId);
                            bookDbRecord.setTitle(entity.title);
                            bookDbRecord.setSubTitle(entity.subTitle);
                            bookDbRecord.setCover(entity.cover);
                            bookDbRecord.setBigCover(entity.bigCover);
                            bookDbRecord.setMidCover(entity.midCover);
                            bookDbRecord.setSmallCover(entity.smallCover);
                            bookDbRecord.setAuthor(entity.author);
                            bookDbRecord.setLecturer(entity.lecturer);
                            bookDbRecord.setDuration(entity.duration);
                            bookDbRecord.setLastPlayLoc(entity.lastPlayLoc);
                            bookDbRecord.setProgress(entity.progress);
                            bookDbRecord.setRecordTime(entity.recordTime);
                            bookDbRecord.setPlayUrlAac64(entity.playUrlAac64);
                            bookDbRecord.setPlayUrlAac24(entity.playUrlAac24);
                            bookRecordDao.insertOrReplace(bookDbRecord);
                            mResourceManager.saveBookRecord(entity.bookId, entity.lastPlayLoc, entity.duration);
                            // Only records from the public recordBook path carry arg1 1, and only
                            // those reach the service.
                            if (msg.arg1 == 1) {
                                mPlayRecordServiceStub.recordBook(entity);
                                (PlayRecordBinderMaster.this).flushDelay(FLUSH_GAP_TIME);
                            }
                            break;
                        case RECORD_LESSON:
                            // Unchecked cast; private recordLesson builds the pair with the course
                            // id as first.
                            Pair<Long, LessonRecordEntity> pair = (Pair<Long, LessonRecordEntity>) msg.obj;
                            LessonRecordEntity lessonRecordEntity = pair.second;
                            // Arguments are the lesson id, the course id, the last location and
                            // the duration.
                            mResourceManager.saveLessonRecord(lessonRecordEntity.lessonId, pair.first, lessonRecordEntity.lastLoc, lessonRecordEntity.duration);
                            LessonsDbRecordDao lessonsDbRecordDao = (LessonsDbRecordDao) mStorageService.getDao(LessonsDbRecord.class);
                            LessonsDbRecord lessonsDbRecord = new LessonsDbRecord();
                            lessonsDbRecord.setLessonId(lessonRecordEntity.lessonId);
                            lessonsDbRecord.setCourseId(lessonRecordEntity.courseId);
                            lessonsDbRecord.setTitle(lessonRecordEntity.title);
                            lessonsDbRecord.setCover(lessonRecordEntity.cover);
                            lessonsDbRecord.setDuration(lessonRecordEntity.duration);
                            lessonsDbRecord.setUpdateTime(lessonRecordEntity.updateTime);
                            lessonsDbRecord.setLastLoc(lessonRecordEntity.lastLoc);
                            lessonsDbRecord.setProgress(lessonRecordEntity.progress);
                            lessonsDbRecord.setRecordTime(lessonRecordEntity.recordTime);
                            lessonsDbRecordDao.insertOrReplace(lessonsDbRecord);
                            // A course lookup that fails is printed, so it cannot stop the lesson
                            // row above or the remote send below.
                            try {
                                recordCourseRecord(pair.first);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (msg.arg1 == 1) {
                                mPlayRecordServiceStub.recordLesson(pair.first, pair.second);
                                flushDelay(FLUSH_GAP_TIME);
                            }
                            break;
                        case RECORD_FLUSH:
                            mPlayRecordServiceStub.flush();
                            break;
                        case RECORD_DELAY_FLUSH:
                            // Removing both codes discards delayed flushes that later records
                            // queued. flush() then queues a single RECORD_FLUSH with three
                            // retries, so a burst of records causes one remote flush.
                            this.removeMessages(RECORD_FLUSH);
                            this.removeMessages(RECORD_DELAY_FLUSH);
                            (PlayRecordBinderMaster.this).flush();
                            break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Not bound yet: retry the flush while retries are left
                if (msg.what == RECORD_FLUSH) {
                    // Post-decrement: a flush starting with arg2 3 requeues with 2, 1 and then 0,
                    // and stops when it sees 0. That gives up to three retries one second apart
                    // after the first try.
                    boolean isRetry = msg.arg2-- > 0;
                    if (isRetry) {
                        // A new message is needed because the handled one is recycled once
                        // handleMessage returns.
                        Message message = obtainMessage();
                        message.arg2 = msg.arg2;
                        message.what = msg.what;
                        sendMessageDelayed(message, 1000);
                    }
                }
            }
        }

        /**
         * Ensures a course record exists for the course of a played lesson. With no
         * ResourceManager record, it fetches the course detail synchronously on this handler
         * thread. On any non-200 code it reads the course JSON stored with the downloaded audio
         * course instead. It writes a CourseDbRecord, then saves the course in ResourceManager.
         * With an existing record, or a 200 without data, only the course timestamp is updated.
         */
        private void recordCourseRecord(long resId) {
            boolean canSendRequest = true;
            int totalCount = 0;
            // A one-element id array, so the list holds at most this course's records.
            List<CourseRecordBean> list = mResourceManager.getCourseRecordsByIds(new Long[]{resId});
            if (list == null || list.size() <= 0) {
                // blockingLast waits on this handler thread. requireNonNull throws when there is
                // no client, and the caller catches that.
                Response<CourseDetailBean> dataResponse = ((ResponseWrapper) Objects.requireNonNull(ApiClient.Companion.getInstance()).getServerApi().getCourseDetail(resId).blockingLast()).getResponse();
                if (dataResponse.code() == HttpURLConnection.HTTP_OK) {
                    CourseDetailBean bean = dataResponse.body();
                    // A 200 without a body or data writes no course row and skips saveCourseRecord
                    // below.
                    if (bean != null && bean.data != null) {
                        CourseBean courseBean = bean.data;
                        CourseDbRecordDao courseRecordDao = (CourseDbRecordDao) mStorageService.getDao(CourseDbRecord.class);
                        CourseDbRecord courseDbRecord = new CourseDbRecord();
                        courseDbRecord.setCourseId(courseBean.courseId);
                        courseDbRecord.setTitle(courseBean.title);
                        courseDbRecord.setCover(courseBean.cover);
                        courseDbRecord.setLecturer(courseBean.lecturer);
                        courseDbRecord.setUpdateTime(courseBean.latestUpdateTime);
                        courseDbRecord.setProgress(courseBean.progress);
                        // The record time is the local clock at the moment the row is written, not
                        // a server value.
                        courseDbRecord.setRecordTime(System.currentTimeMillis());
                        courseDbRecord.setTotalCount(courseBean.totalCount);
                        // Kept for saveCourseRecord below, e.g. 20 for a course with twenty
                        // lessons.
                        totalCount = courseBean.totalCount;
                        courseDbRecord.setUpdateCount(courseBean.updateCount);
                        courseRecordDao.insertOrReplace(courseDbRecord);
                    } else
                        canSendRequest = false;
                } else {
                    LocalStorageResourceDao localStorageResourceDao = (LocalStorageResourceDao) mStorageService.getDao(DownloadRequest.class);
                    // The key combines the course id with the course and audio type codes,
                    // matching how downloads are stored.
                    DownloadRequest resource = localStorageResourceDao.load(DownloadRecordManager.buildKey(resId, IContentBean.CONTENT_TYPE_COURSE, IContentBean.MEDIA_AUDIO));
                    CourseBean courseBean = JsonParsing.getGsonInstance().fromJson(resource.getRawJson(), CourseBean.class);
                    CourseDbRecordDao courseRecordDao = (CourseDbRecordDao) mStorageService.getDao(CourseDbRecord.class);
                    CourseDbRecord courseDbRecord = new CourseDbRecord();
                    courseDbRecord.setCourseId(courseBean.courseId);
                    courseDbRecord.setTitle(courseBean.title);
                    courseDbRecord.setCover(courseBean.cover);
                    courseDbRecord.setLecturer(courseBean.lecturer);
                    courseDbRecord.setUpdateTime(courseBean.latestUpdateTime);
                    courseDbRecord.setProgress(courseBean.progress);
                    courseDbRecord.setRecordTime(System.currentTimeMillis());
                    courseDbRecord.setTotalCount(courseBean.totalCount);
                    totalCount = courseBean.totalCount;
                    courseDbRecord.setUpdateCount(courseBean.updateCount);
                    courseRecordDao.insertOrReplace(courseDbRecord);
                }
            } else {
                canSendRequest = false;
            }
            // True only when no record existed and a course row was written, so the list is always
            // empty here. For example, totalCount 20 is saved as count 1 of 20.
            if (canSendRequest) {
                if (list == null || list.size() == 0) {
                    mResourceManager.saveCourseRecord(resId, 1, totalCount, false);
                } else {
                    mResourceManager.saveCourseRecord(resId, mResourceManager.countLessonRecords(), totalCount, false);
                }
            }
            // Reached on every path that does not throw, including when a course record already
            // exists.
            mResourceManager.updateCourseTimestamp(resId);
        }
    }

    /**
     * Used only to register this master as an account listener in the constructor.
     */
    private AccountDelegate mAccountServiceProxy = null;

    private PlayRecordBinderMaster(Context context) {
        // The application context lives as long as the process, which suits a static singleton.
        mContext = context.getApplicationContext();
        // Binding starts on its own thread. The handler below is ready before the constructor
        // returns, so callers can queue messages at once; until binding completes, only flushes
        // are retried.
        connectToRecordService();
        this.mDataToRecordProcessThread = new HandlerThread("recordDataToRecordProcess-thread");
        mDataToRecordProcessThread.start();
        this.mHandler = new SendDataToRecordProcessHandler(mDataToRecordProcessThread.getLooper());
        mResourceManager = ResourceManager.getInstance();
        // After this, onAccountChanged runs on account switches for as long as the delegate keeps
        // the listener.
        mAccountServiceProxy = (AccountDelegate) MainApplication.getInstance().getService("account");
        mAccountServiceProxy.addAccountListener(this);
    }

    /**
     * Intent action of the local broadcast sent when the cache is cleared after an account change.
     */
    public static final String CLEAN_CACHE = "clean-cache-when-account-changed";

    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
        if (oldAccount != null && newAccount != null) {
            UserInfo userInfoTemp = oldAccount.getUserInfo();
            UserInfo newUserInfo = newAccount.getUserInfo();
            if (!(userInfoTemp == null && newUserInfo != null) && (userInfoTemp == null || newUserInfo != null)) {
                if (userInfoTemp == null)
                    return;
                if (userInfoTemp.uid == newUserInfo.uid && userInfoTemp.enterpriseId == newUserInfo.enterpriseId)
                    return;
            }
        }
        // Receivers of the local broadcast are notified asynchronously, so they may run after
        // clearAll below.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent();
        intent.setAction(CLEAN_CACHE);
        localBroadcastManager.sendBroadcast(intent);
        CacheManager.getLocalRepository().clearAll();
    }

    /**
     * Only the first call's context is used. The static services are looked up when the instance
     * is built, before it is published.
     */
    public static PlayRecordBinderMaster getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayRecordBinderMaster.class) {
                if (instance == null) {
                    PlayRecordBinderMaster master = new PlayRecordBinderMaster(context);
                    // These writes happen before the volatile write of instance, so a thread that
                    // reads a non-null instance also sees both services.
                    mStorageService = (StorageProvider) MainApplication.getInstance().getService(ServiceKeys.storageKey);
                    mAccountService = (LoginController<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);
                    instance = master;
                }
            }
        }
        return instance;
    }

    /**
     * bindService delivers onServiceConnected on the main thread, so the helper thread can block
     * on the latch without stalling that callback. The guard flag stops a second bind while one is
     * pending or live.
     */
    private void connectToRecordService() {
        if (!mIsStartService) {
            mIsStartService = true;
            mConnection = new MyServiceConnection();
            new Thread("playRecordService-start") {
                @Override
                public void run() {
                    Intent it = new Intent(mContext, PlayRecordService.class);
                    // A fresh latch for each bind attempt, so a rebind after binder death waits
                    // again.
                    mCountDownLatch = new CountDownLatch(1);
                    mContext.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
                    try {
                        mCountDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mIsBindedToService = true;

                }
            }.start();
        }
    }

    /**
     * Queued behind any record messages already pending, so those records reach the service before
     * this flush.
     */
    public void flush() {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_FLUSH;
        // Three retries, one second apart, if the service is not bound yet.
        msg.arg2 = 3;
        mHandler.sendMessage(msg);
    }

    /**
     * Repeated calls within the delay collapse, because the first RECORD_DELAY_FLUSH to run
     * removes the rest.
     */
    public void flushDelay(long delay) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_DELAY_FLUSH;
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs on a binder thread when the service process dies. It clears the stub and both flags, so
     * the handler drops messages until a new connection sets them again.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            mPlayRecordServiceStub.asBinder().unlinkToDeath(this, 0);
            mPlayRecordServiceStub = null;
            mIsBindedToService = false;
            mIsStartService = false;
            // Releases the old connection before connectToRecordService, which passes its guard
            // because mIsStartService was cleared above.
            mContext.unbindService(mConnection);
            connectToRecordService();// 服务崩溃，立即重启服务
        }
    };

    /**
     * Stores the latest-play row under the key "first+second" from getUserIds, for example 1001
     * and 7 give "1001+7": the resource type, its id and title. getLastPlayRecord reads them back
     * the same way.
     */
    public void recordBook(BookRecordEntity entity) {
        LatestPlayRecordBeanDao dao = (LatestPlayRecordBeanDao) mStorageService.getDao(LatestPlayRecord.class);
        Pair<Long, Integer> identifier = mResourceManager.getUserIds();
        LatestPlayRecord record2 = new LatestPlayRecord();
        // Without user ids, nothing is stored or queued, and the null case is only logged at debug
        // level.
        if (identifier == null) {
            LogUtils.d(getClass().getSimpleName(), Log.getStackTraceString(new NullPointerException("Pair must not be null.")));
            return;
        }
        record2.setId(identifier.first + "+" + identifier.second);
        record2.setResourceType("book");
        record2.setResourceId(entity.bookId);
        record2.setUserId(identifier.first);
        record2.setEnterpriseId(identifier.second);
        record2.setResourceTitle(entity.title);
        dao.insertOrReplace(record2);
        // Stamps the current account's enterprise id on the entity before it goes to the handler
        // and the service. Without user info, the value stays unchanged.
        UserInfo userInfo = mAccountService.getAccount().getUserInfo();
        if (userInfo != null)
            if (entity != null) {
                entity.enterpriseId = userInfo.enterpriseId;
            }
        // Public book records are always queued with sync on, so they also reach the service.
        recordBook(entity, true);
    }

    /**
     * arg1 of 2 keeps the record local, because the handler sends only when arg1 is 1.
     */
    private void recordBook(BookRecordEntity entity, boolean syncToServer) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_BOOK;
        msg.obj = entity;
        msg.arg1 = syncToServer ? 1 : 2;
        mHandler.sendMessage(msg);
    }

    /**
     * Writes the same per-user latest-play key as recordBook, so whichever book or lesson was
     * recorded last is what getLastPlayRecord returns.
     */
    public void recordLesson(long courseId, LessonRecordEntity entity) {
        LatestPlayRecordBeanDao dao = (LatestPlayRecordBeanDao) mStorageService.getDao(LatestPlayRecord.class);
        Pair<Long, Integer> identifier = mResourceManager.getUserIds();
        LatestPlayRecord record2 = new LatestPlayRecord();
        // Both ids must be present, or the lesson is neither stored nor queued (none after a log-out).
        if (identifier != null && identifier.first != null && identifier.second != null) {
            record2.setId(identifier.first + "+" + identifier.second);
            record2.setResourceType("lesson");
            record2.setResourceId(entity.lessonId);
            if (identifier != null) {
                record2.setId(identifier.first + "+" + identifier.second);
                record2.setUserId(identifier.first);
                record2.setEnterpriseId(identifier.second);
            }
            record2.setResourceTitle(entity.title);
            // parentId carries the course id so getLastPlayRecord can rebuild it.
            record2.setParentId(courseId);
            dao.insertOrReplace(record2);
            UserInfo userInfo = mAccountService.getAccount().getUserInfo();
            if (userInfo != null)
                if (entity != null) {
                    entity.enterpriseId = userInfo.enterpriseId;
                }
            // Queued with sync on, so the handler also records the course and sends the lesson to
            // the service.
            recordLesson(courseId, entity, true);
        } else {
            LogUtils.d(getClass().getSimpleName(), "Error record lesson, Null found at the pair info.");
        }
    }

    /**
     * The handler reads pair.first as the course id, both for the course record and for the remote
     * call.
     */
    private void recordLesson(long courseId, LessonRecordEntity entity, boolean syncToServer) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_LESSON;
        msg.arg1 = syncToServer ? 1 : 2;
        msg.obj = new Pair<>(courseId, entity);
        mHandler.sendMessage(msg);
    }

    /**
     * Removes this user's latest-play row, after which getLastPlayRecord returns null. Without
     * user ids it does nothing.
     */
    public void resetPlayRecord() {
        LatestPlayRecordBeanDao dao = (LatestPlayRecordBeanDao) mStorageService.getDao(LatestPlayRecord.class);
        Pair<Long, Integer> identifier = mResourceManager.getUserIds();
        if (identifier == null)
            return;
        dao.deleteByKey(identifier.first + "+" + identifier.second);
    }

    /**
     * Rebuilds a minimal entity from the latest-play row. A book gives bookId and title; a lesson
     * gives courseId, lessonId and title; other fields keep their defaults. Negative ids, a
     * missing row or any other resource type return null.
     */
    public Pair<String, ? extends Parcelable> getLastPlayRecord() {
        LatestPlayRecordBeanDao dao = (LatestPlayRecordBeanDao) mStorageService.getDao(LatestPlayRecord.class);
        Pair<Long, Integer> identifier = mResourceManager.getUserIds();
        if (identifier != null && identifier.first >= 0 && identifier.second >= 0) {
            LatestPlayRecord record2 = dao.load(identifier.first + "+" + identifier.second);
            if (record2 == null) {
                return null;
            }
            if (record2.getResourceType().equals("book")) {
                BookRecordEntity bookRecordEntity = new BookRecordEntity();
                bookRecordEntity.bookId = record2.getResourceId();
                bookRecordEntity.title = record2.getResourceTitle();
                return new Pair<>("book", bookRecordEntity);
            }
            if (record2.getResourceType().equals("lesson")) {
                LessonRecordEntity entity = new LessonRecordEntity();
                entity.courseId = record2.getParentId();
                entity.lessonId = record2.getResourceId();
                entity.title = record2.getResourceTitle();
                return new Pair<>("lesson", entity);
            }
        }
        return null;
    }

    /**
     * True when ResourceManager has at least one course record for the id. This is the same check
     * that makes recordCourseRecord skip the fetch.
     */
    public boolean hasAddedCourse(long id) {
        List<CourseRecordBean> records = mResourceManager.getCourseRecordsByIds(new Long[]{id});
        return records != null && records.size() != 0;
    }

    @Deprecated
    public List<CourseRecordEntity> getCourseRecords(int page, int limit) {
        // Always returns null, whatever page and limit are passed.
        return null;
    }

    /**
     * Combines the last position and progress from ResourceManager stats with the stored lesson row. Returns null
     * when there are no stats for the id.
     */
    public LessonRecordEntity getLesson(long id) {

        List<PlaybackStats> stats = mResourceManager.getLessonRecordsByIds(new long[]{id});
        if (stats != null && stats.size() != 0) {
            PlaybackStats stat = stats.get(0);
            LessonsDbRecordDao lessonsDbRecordDao = (LessonsDbRecordDao) mStorageService.getDao(LessonsDbRecord.class);
            // The row is written by the RECORD_LESSON handler right after saveLessonRecord, so a
            // call just after recordLesson may find no stats until the handler has run.
            LessonsDbRecord lessonsDbRecord = lessonsDbRecordDao.load(id);
            return new LessonRecordEntity(id,
                    lessonsDbRecord.getCourseId(), lessonsDbRecord.getTitle(), lessonsDbRecord.getCover(),
                    lessonsDbRecord.getDuration(), lessonsDbRecord.getUpdateTime(),
                    stat.getLastLoc(), stat.getProgress(), lessonsDbRecord.getRecordTime());
        }
        return null;
    }

    public void addStudyLessonAudioCount(long resourceId) {
        addStudyCount(resourceId, 2, 1);
    }

    public void addStudyLessonVideoCount(long resourceId) {
        addStudyCount(resourceId, 2, 2);
    }

    public void addStudyBookAudioCount(long resourceId) {
        addStudyCount(resourceId, 1, 1);
    }

    /**
     * Codes from the three public wrappers: resource type 1 is a book and 2 a lesson; media type 1
     * is audio and 2 video. Unlike records, this calls the service directly on the caller's
     * thread. It is skipped without queueing or retrying when unbound.
     */
    private void addStudyCount(long resourceId, int resourceType, int mediaType) {
        if (!mIsBindedToService)
            return;
        try {
            mPlayRecordServiceStub.addStudyCount(resourceId, resourceType, mediaType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * HandlerThread.quit discards messages still in the queue, so unsent records are lost.
     * Clearing instance lets the next getInstance build a new master, while the static services
     * keep their values.
     */
    public void destroy() {
        mContext.unbindService(mConnection);
        mDataToRecordProcessThread.quit();
        instance = null;
    }

}
