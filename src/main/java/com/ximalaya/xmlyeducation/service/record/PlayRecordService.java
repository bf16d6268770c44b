/*
 * Collects play-progress records for books and lessons from binder clients and feeds them, on a
 * background thread, into PlayRecordSyncService for batching and upload. PlayRecordImpl posts each
 * record to ProcessHandler. The handler wraps it in a DataToServer and posts it again, then routes
 * it to syncBook or syncLesson depending on whether courseId is -1. Binder calls rely on mHandler,
 * which initRecordService creates; onCreate, onBind and onStartCommand all run it. It retries
 * every two seconds through MSG_INIT until the sync recorder exists, and then watches account
 * changes to flush or switch per-user storage.
 */
package com.ximalaya.xmlyeducation.service.record;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.config.ChangeType;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.aidl.PlayRecord;
import com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放记录服务
 */
public class PlayRecordService extends Service {
    public final String TAG = getClass().getSimpleName();
    /**
     * Owns the looper behind ProcessHandler, so record messages and MSG_INIT retries run one at a
     * time, in posting order, off the main thread.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("playRcordServiceThread");
    @Nullable
    private PlayRecordSyncService mPlayRecordSyncService = null;
    private ProcessHandler mHandler;
    private final PlayRecordImpl mPlayRecord = new PlayRecordImpl();

    /**
     * Message code that reruns initRecordService on the handler thread until the sync recorder has
     * been built.
     */
    static final int MSG_INIT = 101;

    /**
     * Runs on the handler thread for MSG_RECORDBOOK_FROM_LOCAL. It uses the five-argument
     * DataToServer constructor, so courseId stays -1 and the record later takes the book path.
     * Re-posting as MSG_UPDATEBOOK_TO_SERVER puts it behind any messages already queued.
     */
    private void recordBookInfo(BookRecordEntity info) {//记录专辑的播放记录（本地和服务器）
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATEBOOK_TO_SERVER;
        msg.obj = new DataToServer(info.bookId, info.lastPlayLoc,info.recordTime, info.studyTime,info.enterpriseId);
        mHandler.sendMessage(msg);
    }

    /**
     * The branch is chosen by courseId alone. For example, a book record (courseId -1) goes to
     * syncBook, and a lesson record with classId 42 goes to syncLesson. A lesson whose classId is
     * -1 would also take the book path. While the recorder is still null, nothing is forwarded.
     */
    private void syncBookCourseStatusToServer(DataToServer info) {//同步播放记录到服务器
        if (info != null && mPlayRecordSyncService != null) {
            if (info.courseId == -1) {
                mPlayRecordSyncService.syncBook(info);
            } else {
                mPlayRecordSyncService.syncLesson(info);
            }
        }
    }

    /**
     * The lesson's classId is stored as DataToServer.courseId. That field is what later selects
     * syncLesson and fills the cell's courseId.
     */
    private void recordLessonInfo(long classId, LessonRecordEntity info) {//记录课程的播放记录
        System.out.println("update_webserver:      准备上传服务器first");
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATELESSON_TO_SERVER;
        msg.obj = new DataToServer(info.lessonId,classId,info.lastLoc,info.recordTime,info.studyTime,info.enterpriseId);
        mHandler.sendMessage(msg);
    }

    /**
     * The FROM_LOCAL codes are posted by the binder methods, and the TO_SERVER codes by
     * recordBookInfo and recordLessonInfo. ProcessHandler handles all four.
     */
    final static int MSG_RECORDBOOK_FROM_LOCAL = 10;
    final static int MSG_RECORDLESSON_FROM_LOCAL = 11;
    final static int MSG_UPDATEBOOK_TO_SERVER = 12;
    final static int MSG_UPDATELESSON_TO_SERVER = 13;

    StorageProvider mStorage;
    private HttpClient mHttpService;

    /**
     * Reads the cookie for the request URL's host from the "cookie" service and appends a Cookie
     * header when the request has none. It returns true if a Cookie header already exists.
     * Otherwise it returns whether the cookie service was found; when it was not, the appended
     * header carries a null value.
     */
    static boolean syncCookieManager(HttpRequest httpRequest) {
        boolean flag = false;
        String cookie = null;
        String url = httpRequest.getUrl();
        Uri localUri = Uri.parse(url);
        String hostName = localUri.getHost();
        try {
            ICookieSyncManager cookieManager = ((ICookieSyncManager) MainApplication.getInstance().getService
                    ("cookie"
            ));
            if (null != cookieManager) {
                cookie = cookieManager.getCookie(hostName);
                flag = true;
            }
        } catch (RemoteException localRemoteException) {
            localRemoteException.printStackTrace();
        }
        List<Pair<String, String>> localList;
        // A request with no header list gets a fresh one, which setHeaders below attaches to it.
        if (null != httpRequest.getHeaders()) {
            localList = httpRequest.getHeaders();
        } else {
            localList = new ArrayList<Pair<String, String>>();
        }
        int size = localList.size();
        if (size <= 0) {//request里面的headers为空，手动创建
            localList.add(new Pair<String, String>("Cookie", cookie));
            httpRequest.setHeaders(localList);
            return flag;
        } else {//request里的headers有值
            for (Pair<String, String> pair : localList) {
                if ("Cookie".equals(pair.first)) {
                    // An existing Cookie header is left untouched, and the looked-up cookie is not
                    // used.
                    return true;
                }
            }
            localList.add(new Pair<String, String>("Cookie", cookie));
            httpRequest.setHeaders(localList);
            return flag;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRecordService();
    }

    /**
     * Can be called repeatedly. The thread starts only if it is not alive, the handler and
     * services are fetched once, and the sync recorder is built only while it is still null.
     */
    private void initRecordService() {//初始化数据服务器同步的service
        // The thread must be started first: HandlerThread.getLooper returns null for a thread that
        // was never started.
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        if (null == mHandler) {
            mHandler = new ProcessHandler(mHandlerThread.getLooper());
            mStorage = ((StorageProvider) MainApplication.getInstance().getService("storage"));
            mHttpService = ((HttpClient) MainApplication.getInstance().getService("http"));
        }//初始化获取ProcessHandler对象和StorageProvider对象，HttpClient对象。
        if (null == mPlayRecordSyncService) {
            try {
                AccountDelegate localAccountDelegate = ((AccountDelegate) MainApplication.getInstance().getService
                        ("account"));
                // A null account service or user info throws here, and the catch below absorbs it.
                // The recorder then stays null and the MSG_INIT retry is scheduled. The recorder's
                // arguments map in order to httpUrl "", poolSize 6, intervalInSecond 60,
                // maxSizeLimited 1000 and childPath "user" plus the uid (uid 7 gives "user7").
                UserInfo userInfo = localAccountDelegate.currentAccount().getUserInfo();
                //初始化播放同步类
                mPlayRecordSyncService = new PlayRecordSyncService(getApplicationContext(), "", 6, 60, 1000, "user" +
                        userInfo.uid);
                localAccountDelegate.addAccountListener(new AccountListener<Account>() {
                    @Override
                    public void onAccountChanged(Account oldValue, Account newValue) {
                        // A null new account or a logout triggers localFlushSync. A change that
                        // AppHelper.compareAccounts reports as ACCOUNT_CHANGE redirects the cache
                        // directory to the new uid.
                        if (newValue == null || !newValue.isLogin()) {//登出了
                            mPlayRecordSyncService.localFlushSync();
                        } else {
                            if (AppHelper.compareAccounts(oldValue, newValue) == ChangeType.ACCOUNT_CHANGE) {
                                UserInfo userInfo = newValue.getUserInfo();
                                //切换用户时，更改播放同步类存储文件目录
                                mPlayRecordSyncService.changeCacheDir(String.valueOf(userInfo.uid));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removing MSG_INIT before posting keeps at most one retry pending. A successful build
        // cancels any retry still queued.
        if (mPlayRecordSyncService == null) {//同步服务还未创建时稍后重试
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessageDelayed(MSG_INIT, 2000);
        } else {
            mHandler.removeMessages(MSG_INIT);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        initRecordService();
        // Every bind returns the same Stub instance, so all clients share one handler and
        // recorder.
        return mPlayRecord;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initRecordService();
        // START_STICKY asks the system to recreate the service after it is killed, and this method
        // then reruns initialisation.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is flushed before the looper quits. Looper quit discards messages still
        // queued, so records not yet handled do not reach the recorder.
        if (mPlayRecordSyncService != null) {
            mPlayRecordSyncService.localFlushSync();
        }
        mHandlerThread.quit();
    }

    /**
     * Every case runs on mHandlerThread, so this handler's calls into the recorder never overlap
     * each other.
     */
    private class ProcessHandler extends Handler {
	    ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_RECORDBOOK_FROM_LOCAL:
                    BookRecordEntity info = (BookRecordEntity) message.obj;
                    recordBookInfo(info);
                    break;
                case MSG_RECORDLESSON_FROM_LOCAL:
					// The cast matches the Pair built in recordLesson, with the classId first and
					// the lesson second.
					Pair<Long, LessonRecordEntity> pair = (Pair<Long, LessonRecordEntity>) message.obj;
                    recordLessonInfo(pair.first, pair.second);
					break;
                case MSG_UPDATEBOOK_TO_SERVER:
                case MSG_UPDATELESSON_TO_SERVER:
                    syncBookCourseStatusToServer((DataToServer) message.obj);
                    break;
                case MSG_INIT://重新初始化sync服务
                    // Clears any further queued MSG_INIT so retries do not pile up;
                    // initRecordService reschedules one if it is still needed.
                    removeMessages(PlayRecordService.MSG_INIT);
                    initRecordService();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * id holds a book id or a lesson id. courseId keeps its default of -1 only for book records,
     * which is the marker syncBookCourseStatusToServer checks.
     */
    class DataToServer {
        long id;
        long courseId = -1;
        int location;
        long recordTime;
        int studyTime;
        int enterpriseId;

        DataToServer(long id, int location, long time,int studyTime,int enterpriseId) {
            this.id = id;
            this.location = location;
            this.recordTime =time;
            this.studyTime = studyTime;
            this.enterpriseId = enterpriseId;
        }
        DataToServer(long id, long courseId, int location, long time, int studyTime, int enterpriseId) {
            this.id = id;
            this.location = location;
            this.courseId = courseId;
            this.recordTime = time;
            this.studyTime = studyTime;
            this.enterpriseId = enterpriseId;
        }
    }

    /**
     * Acts only when the syncplayrecorddata directory under getFilesDir already exists. It deletes
     * that tree and then recreates the empty directory.
     */
    private void deleteAllData() {//删除播放记录同步的本地文件目录并重建
        File oldFile = new File(getApplication().getFilesDir(),
                "syncplayrecorddata");
        if (oldFile.exists()) {
            deleteRecursively(oldFile);
            oldFile = new File(getApplication().getFilesDir(),
                    "syncplayrecorddata");
            if (!oldFile.exists()) {
                oldFile.mkdirs();
            }
        }
    }

    /**
     * Works depth-first, deleting children before their parent, since File.delete fails on a
     * non-empty directory. Only the top-level delete result is returned, and a null listFiles
     * (plain file or I/O error) skips the recursion.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * These methods run on binder threads. The record methods only post messages, so callers
     * return without waiting for merging or upload; arg1 is set to 0 but never read by the
     * handler.
     */
    class PlayRecordImpl extends PlayRecord.Stub {
        @Override
        public void recordBook(BookRecordEntity book) throws RemoteException {//记录book的播放进度和播放时间。录到本地
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_RECORDBOOK_FROM_LOCAL;
            msg.obj = book;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        @Override
        public void recordLesson(long classId, LessonRecordEntity lesson) throws RemoteException {//记录lesson的播放进度和播放时间。录到本地
			Message msg = mHandler.obtainMessage();

			Pair<Long, LessonRecordEntity> pair = new Pair<>(classId, lesson);
			msg.what = MSG_RECORDLESSON_FROM_LOCAL;
			msg.obj = pair;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
        }

        @Override
        public void recordVideoLesson(LessonRecordEntity lesson) throws RemoteException {

        }

        @Override
        public void addStudyCount(long uid, int bookId, int lessonId) throws RemoteException {//增加播放统计
            // Sends uid as objId, bookId as objType and lessonId as mediaType. The request runs on
            // the io scheduler; its result is ignored and errors are only printed. A null
            // ApiClient means nothing is sent.
            Map<String, String> params = new HashMap<>();
            params.put("objId", String.valueOf(uid));
            params.put("objType", String.valueOf(bookId));
            params.put("mediaType", String.valueOf(lessonId));
            //这里对网络进行了容错，失败后此统计不会上传也会产生丢失
            ApiClient apiClient = ApiClient.Companion.getInstance();
            if (apiClient != null) {
                apiClient.getServerApi().reportPlayCount(params)
                        .subscribeOn(Schedulers.io())
                        .subscribe((Consumer<JsonObject>) (json) -> {
                        }, (e) -> {
                            
                            e.printStackTrace();
                        });
            }
        }

        @Override
        public void deleteAllDbDataIfNeed() throws RemoteException {
            // Runs directly on the calling binder thread, not through the handler queue.
            deleteAllData();
        }

        @Override
        public void flush() throws RemoteException {//立刻将同步的cacheList写到本地缓存
            // Does nothing until the recorder exists. The flush goes through the recorder's own
            // flushWithHandler rather than this service's handler.
            if (mPlayRecordSyncService != null) {
                mPlayRecordSyncService.flushWithHandler();
            }
        }

    }

}
