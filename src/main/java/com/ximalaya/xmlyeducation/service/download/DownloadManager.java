/*
 * Wraps the FileDownloader library to run media downloads and keep each download's database record
 * in step with its task. A DownloadRecord without a url gets a placeholder url, and create()
 * resolves it into a real address when the library opens a connection. DownloadTask pairs a
 * library task with a TaskListener. That listener forwards each callback to an optional caller
 * listener, then loads the record under the class lock, sets status, progress and size, and writes
 * it back. Network failures mark the record with status 6 and wake DownloadQueue so waiting tasks
 * are run again.
 */
package com.ximalaya.xmlyeducation.service.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.xmlyeducation.utils.ProtectUrlHelper;
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 下载服务
 */
public class DownloadManager implements FileDownloadHelper.ConnectionCreator {
    public static final String TAG = "DownloadManager";
    /**
     * Host of the placeholder urls built by buildAudioUrl; create() matches on it to find which
     * urls need resolving.
     */
    private static final String PLACEHOLDER_HOST = "download.example";
    private AccountDelegate accountService;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager instance = null;
    // 实例化下载对象
    private DownloadManager() {
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        // Passes this instance to connectionCreator, which is how create() below comes to be
        // called for download connections.
        DownloadRecordManager.registerHashCalculator().connectionCreator(this);
    }

    /**
     * Double-checked lock: FileDownloader.setup(context) runs once, inside the lock and before the
     * constructor. The context is used only on that first call.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    FileDownloader.setup(context);
                    instance = new DownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * 将 filedownloader 的任务状态转换为下载记录的状态
     *
     * @param filedownloaderStatus
     * @return
     */
    private static int mapStatus(int filedownloaderStatus){
        int status = 0;
        switch (filedownloaderStatus){
            case FileDownloadStatus.warn:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.retry:
            case FileDownloadStatus.started:
                status = 1;
                break;
            case FileDownloadStatus.completed:
            case FileDownloadStatus.blockComplete:
                status = 4;
                break;
            case FileDownloadStatus.paused:
                status = 2;
                break;
            case FileDownloadStatus.error:
                status = 3;
                break;
            case FileDownloadStatus.INVALID_STATUS:
                return 0;
            case FileDownloadStatus.pending:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                break;
            default:
                throw new RuntimeException("未知下载状态");
        }
        return status;
    }

    /**
     * Gives current as a whole-number percent of total, rounded down; a total of 0 returns 0
     * without dividing. Example: 333 of 1000 gives 33.3, floor(3330)/100 gives 33.3, and the outer
     * floor gives 33.
     */
    private static int calculatePercent(int current, int total){
        double percent;
        if ( 0 != total ){
            percent = ( (double)current * 100.0d ) / total;
        } else {
            return 0;
        }
        return (int) Math.floor( Math.floor( percent * 100.0d )/100.0d );
    }

    /**
     * 下载执行时将占位url解析为真正的下载地址，未登录时返回null
     *
     * @param url
     * @return
     */
    @Override
    public FileDownloadConnection create(String url) throws IOException {
        // Only the placeholder urls that buildAudioUrl writes are resolved; any other url is fetched as it is.
        return new FileDownloadUrlConnection(PLACEHOLDER_HOST.equals(Uri.parse(url).getHost()) ? resolvePlaceholderUrl(url) : url);
    }

    /**
     * Reads type, id and def back out of a placeholder url and asks ProtectUrlHelper for the real
     * address, adding isBackend, the user's uid, a timestamp, the device and a dl flag. Without
     * login it returns null before any parsing. A missing id makes Long.parseLong throw
     * NumberFormatException.
     */
    public String resolvePlaceholderUrl(String url) {

        if (!accountService.isLogin()){
            return null;
        }

        Uri uri = Uri.parse(url);
        String typeName = uri.getQueryParameter("type");
        String id = uri.getQueryParameter("id");
        String def = uri.getQueryParameter("def");
        long uid = accountService.currentAccount().getUserInfo().uid;
        HashMap<String, Object> param = new HashMap<>();
        param.put("isBackend", true);
        param.put("uid", uid);
        param.put("ts", System.currentTimeMillis());
        param.put("device", "android");

        param.put("dl", 1);
        // def is present only in video placeholders, so audio and book requests are sent without
        // it.
        if (def != null) {
            param.put("def", def);
        }
        param.put("type", typeName);
        return ProtectUrlHelper.fetchProtectUrl(Long.parseLong(id), param);
    }

    // 构建占位url，真正的下载地址在下载执行时解析
    private static String buildAudioUrl(DownloadRecord record) {
        String typeName = null;
        String def = null;

        if (IContentBean.CONTENT_TYPE_BOOK == record.getContentType()) {
            typeName  = "getBookAudioUrl";
        } else {
            int type = record.getMediaType();
            typeName = (IContentBean.MEDIA_AUDIO == type)?"getLessonAudioUrl":"getVideoUrl";
            if (IContentBean.MEDIA_AUDIO != type) {
                def = (IContentBean.MEDIA_NOMAL_VIDEO == type)?"SD":"HD";
            }
        }

        String tunnelUrl = "http://download.example?type=" + typeName + "&id=" + record.getRealContentId();
        if (def != null) {
            tunnelUrl = tunnelUrl + "&def=" + def;
        }
        // The placeholder is bound to the record's generated id each time a record without a
        // download url is wrapped.
        DownloadRecordManager.bindKey(record.getGenerateId(), tunnelUrl);
        return tunnelUrl;
    }

    /**
     * 开始下载 单任务
     * @param url
     * @param dir
     * @param downloadStatusListener
     */
    public void startDownload(String url, String dir, DownloadStatusListener downloadStatusListener) {
        // Only DataFlowGuard is checked here, while DownloadTask.start also accepts
        // VideoDataFlowGuard. On refusal no task is created and the listener gets no callback.
        if (!DataFlowGuard.isDataFlowAllowed()) {
            return;
        }

        // Headers are attached after the task is created and before task.start() is called.
        List<Pair<String, String>> headers = XiMaCookieManager.RequestHeaders.Companion.buildHeaders();

        // The task gets the caller's listener directly rather than a TaskListener, so downloads
        // started this way update no DownloadRecord.
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setPath(dir, false)
                .setListener(downloadStatusListener);

        for (Pair<String, String> header : headers) {
            task.addHeader(header.first, header.second);
        }

        task.start();
    }

    /**
     * Wraps a task the library already holds; its listener is expected to be a TaskListener, and
     * that listener's record id becomes the task key.
     */
    DownloadTask wrapTask(BaseDownloadTask task) {
        return new DownloadTask(task);
    }

    /**
     * Builds a new library task for a stored record, reusing the cached TaskListener for that
     * record id while it is still reachable.
     */
    DownloadTask wrapRecord(DownloadRecord record) {
        return new DownloadTask(record);
    }

    /**
     * filedownloader 监听器代理类
     */
    private static class TaskListener extends FileDownloadListener {
        /**
         * The caller's listener, swapped under lock so each callback forwards to a single
         * delegate; when null, callbacks only update the record.
         */
        private DownloadStatusListener delegate;
        /**
         * Primary key of the DownloadRecord this listener updates, and its key in listenerMap;
         * when empty, pending, progress, completed and paused only forward the callback.
         */
        private String recordId;
        private CommonDownLoadRecordDao dao;
        private final DownloadQueue queue;
        /**
         * The shared listenerCache of DownloadTask; completed removes this listener's entry from
         * it.
         */
        private final ConcurrentMap<String, WeakReference<TaskListener>> listenerMap;
        private final Object lock = new Object();

        TaskListener(ConcurrentMap<String, WeakReference<TaskListener>> listenerMap) {
            this.listenerMap = listenerMap;
            // Fetched once per listener and used by error to wake the queue after a network
            // failure.
            queue = (DownloadQueue)MainApplication.getInstance().getService(ServiceKeys.downloadKey);
        }

        private void setListener(DownloadStatusListener downloadStatusListener) {
            synchronized (lock) {
                delegate = downloadStatusListener;
            }
        }

        private void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getRecordId(){
            return this.recordId;
        }

        private void setDao(CommonDownLoadRecordDao dao) {
            this.dao = dao;
        }

        public void clearListener() {
            // Detaches the caller's listener only; record updates carry on.
            delegate = null;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.pending(task, soFarBytes, totalBytes);
                }
            }

            if (TextUtils.isEmpty(recordId)) {
                return;
            }

            // Every listener locks DownloadManager.class around load, change and update, so no two
            // callbacks interleave their read and write of records.
            synchronized(DownloadManager.class) {

                DownloadRecord record = dao.load(recordId);
                if (record != null) {
                    record.setStatus(mapStatus(task.getStatus()));
                    record.setDownloadProgress(calculatePercent(soFarBytes, totalBytes));
                    // A total of 0 or less leaves the stored size as it was.
                    if ( totalBytes > 0 ){
                        record.setTotalSize(totalBytes);
                    }
                    dao.update(record);
                }
            }
        }

        /**
         * finishBlock and totalBlocks are handled like byte counts: totalBlocks becomes the stored
         * size, and the pair gives the percent.
         */
        @Override
        protected void progress(BaseDownloadTask task, int finishBlock, int totalBlocks) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.progress(task, finishBlock, totalBlocks);
                }
            }

            if (TextUtils.isEmpty(recordId)) {
                return;
            }

            synchronized(DownloadManager.class) {
                DownloadRecord record = dao.load(recordId);
                if (record != null) {
                    record.setStatus(mapStatus(task.getStatus()));
                    if ( totalBlocks > 0 ){
                        record.setTotalSize(totalBlocks);
                    }
                    record.setDownloadProgress(calculatePercent(finishBlock, totalBlocks));
                    dao.update(record);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.completed(task);
                }
            }

            if (TextUtils.isEmpty(recordId)) {
                return;
            }

            synchronized(DownloadManager.class) {
                DownloadRecord record = dao.load(recordId);
                if (record != null) {
                    record.setStatus(mapStatus(task.getStatus()));
                    // Progress is set to 100 whatever the byte counts were.
                    record.setDownloadProgress(100);
                    // 优先使用实际文件大小
                    int total = task.getSmallFileTotalBytes();
                    // If the file is missing, File.length() returns 0 and the stored size is left
                    // unchanged. task.getSmallFileTotalBytes() is used only when an exception is thrown.
                    try {
                        File file = new File(task.getPath());
                        total = (int)file.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ( total > 0 ){
                        record.setTotalSize(total);
                    }
                    dao.update(record);
                }
            }
            // With the cache entry gone, a later wrapRecord for the same id creates a new
            // listener.
            listenerMap.remove(recordId);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.paused(task, soFarBytes, totalBytes);
                }
            }

            if (TextUtils.isEmpty(recordId)) {
                return;
            }

            synchronized(DownloadManager.class) {
                DownloadRecord record = dao.load(recordId);
                if (record != null) {
                    record.setStatus(mapStatus(task.getStatus()));
                    if ( totalBytes > 0 ){
                        record.setTotalSize(totalBytes);
                    }
                    record.setDownloadProgress(calculatePercent(soFarBytes, totalBytes));
                    dao.update(record);
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.error(task, e);
                }
            }

            synchronized(DownloadManager.class) {
                DownloadRecord record = dao.load(recordId);
                if (record != null) {

                    // Socket errors, timeouts, unknown hosts, and any failure while neither wifi
                    // nor permitted mobile data is available all count as network failures.
                    if ((e instanceof SocketException) || (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException) || (!isNetworkAllowed())) {
                        // 网络原因失败，标记为等待
                        record.setStatus(6);
                        // Wakes the queue so a scheduled run picks up records in status 6.
                        queue.notifyPending();
                    } else {
                        // Other errors store whatever mapStatus gives for the task's current
                        // status.
                        record.setStatus(mapStatus(task.getStatus()));
                    }
                    dao.update(record);
                }
            }
        }

        /**
         * Passes on wifi, or on mobile data when either guard allows it.
         */
        private boolean isNetworkAllowed() {
            // wifi下载
            return NetworkType.isConnectToWifi(MainApplication.getInstance()) || isMobileAllowed();
        }

        private boolean isMobileAllowed() {
            // 移动网络下载
            return NetworkType.isConnectMOBILE(MainApplication.getInstance()) && (VideoDataFlowGuard.isDataFlowAllowed() || DataFlowGuard.isDataFlowAllowed());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            synchronized (lock) {
                if (delegate != null) {
                    delegate.warn(task);
                }
            }
        }
    }


    /**
     * DownloadTask wrapper class
     */
    public static class DownloadTask {
        /**
         * Set to null after a successful delete, after which isDownloaded, start, pause and
         * getProgress do nothing with it.
         */
        BaseDownloadTask task;
        /**
         * Record id taken from the TaskListener, used as the key for ResourceManager and the
         * record DAO in delete.
         */
        String taskKey;
        TaskListener taskListener;
        String filePath;
        /**
         * Weak values let unused listeners be collected; the constructor checks for a cleared
         * reference before reusing one.
         */
        static ConcurrentMap<String, WeakReference<TaskListener>> listenerCache = new ConcurrentHashMap<>();
        /**
         * Looked up once, when the class is first initialized.
         */
        static StorageProvider storageService = (StorageProvider)MainApplication.getInstance().getService("storage");

        private DownloadTask(BaseDownloadTask task) {
            if ( task != null ){
                FileDownloadListener downloadListener = task.getListener();
                if ((downloadListener != null) && (downloadListener instanceof TaskListener)){
                    taskListener = (TaskListener) downloadListener;
                } else {
                    Log.e(TAG, "downlistener should not be empty or other type!!!");
                }

                this.task = task;
                taskKey = taskListener.getRecordId();
                filePath = task.getPath();

            }
        }

        public void setTask(BaseDownloadTask task) {
            this.task = task;
        }

        /**
         * 构造函数
         * @param record
         */
        private DownloadTask(DownloadRecord record) {
            // A record with no stored url gets a placeholder from buildAudioUrl, resolved only
            // when the connection opens.
            String url = TextUtils.isEmpty(record.getDownloadUrl())?buildAudioUrl(record):record.getDownloadUrl();
            String recordId = record.getId();
            if (listenerCache.containsKey(recordId) && listenerCache.get(recordId).get() != null){
                taskListener = listenerCache.get(recordId).get();
            } else {
                taskListener = new TaskListener(listenerCache);
                taskListener.setRecordId(recordId);
                listenerCache.put(recordId, new WeakReference<>(taskListener));
            }
            taskKey = taskListener.getRecordId();

            // A new library task is created on each wrap, sharing the cached listener.
            task = FileDownloader.getImpl().create(url)
                    .setPath(record.getFilePath(), false)
                    .setListener(taskListener);
            filePath = record.getFilePath();
            CommonDownLoadRecordDao dao = (CommonDownLoadRecordDao)storageService.getDao(DownloadRecord.class);
            // The DAO is set on every wrap, including when the listener came from the cache.
            taskListener.setDao(dao);
        }

        public boolean isDownloaded() {
            // Returns false when the task is null, otherwise FileDownloadStatus.isOver for the
            // task's status.
            if (task != null) {
                return FileDownloadStatus.isOver(task.getStatus());
            } else {
                return false;
            }
        }

        public void setCallback(DownloadStatusListener downloadStatusListener) {
            if (taskListener != null) {
                taskListener.setListener(downloadStatusListener);
            }
        }

        /**
         * 清除监听器
         */
        public void clearListener() {
            if (taskListener != null) {
                taskListener.clearListener();
            }
        }

        public int start() {
            // Either guard allowing data use is enough; otherwise it returns -1 without touching
            // the task.
            if (!DataFlowGuard.isDataFlowAllowed() && !VideoDataFlowGuard.isDataFlowAllowed()) {
                return -1;
            }

            // -1 is also returned when delete has already cleared the task.
            int id = -1;
            if (task != null) {
                id = task.getId();

                // Tasks in status -2 or -1 (record status 2 or 3 in mapStatus) get task.reuse() before
                // task.start().
                if ((task.getStatus() == FileDownloadStatus.paused) || (task.getStatus() == FileDownloadStatus.error)) {
                    task.reuse();
                }
                // An exception from task.start() is only logged; the id is still returned.
                try {
                    task.start();
                } catch (Exception e) {
                    Log.e("download-start", id + "="+e.getMessage());
                }
            }

            return id;
        }

        /**
         * 暂停任务
         */
        public void pause() {
            pauseTask(false);
        }

        /**
         * 暂停任务
         */
        public void pauseTask(boolean stopListener) {
            if (task != null) {
                task.pause();
            }
        }

        /**
         *  删除任务
         */
        public void delete() {
            if (task != null) {

                // Files are removed only when ResourceManager confirms the key was removed. The
                // library's clear is tried first, and if it reports failure the target file and
                // its .temp sibling are deleted directly.
                if (ResourceManager.getInstance().removeDownload(taskKey)) {
                    if (!FileDownloader.getImpl().clear(task.getId(), task.getPath())) {
                        String filePath = task.getPath();
                        File file = new File(filePath);
                        File tempFile = new File(filePath + ".temp");
                        if (file.exists()) {
                            file.delete();
                        }

                        if (tempFile.exists()) {
                            tempFile.delete();
                        }

                    }
                    task = null;
                }

                // The record row is deleted by key even when ResourceManager returned false and
                // the task was kept.
                StorageProvider storageProvider = (StorageProvider) MainApplication.getInstance().getService("storage");

                CommonDownLoadRecordDao recordDao = (CommonDownLoadRecordDao) storageProvider.getDao(DownloadRecord.class);
                recordDao.deleteByKey(taskKey);
            }
        }

        public double getProgress() {
            // Percent to two decimals, rounded down. Example: 1 of 3 bytes gives 33.333...,
            // floor(3333.33) is 3333, and dividing by 100 gives 33.33. A total of 0 returns 0.0.
            if (task != null && task.getSmallFileTotalBytes() != 0) {
                return Math.floor((((double) task.getSmallFileSoFarBytes() * 100.0d) / ((double) task.getSmallFileTotalBytes())) * 100.0d) / 100.0d;
            } else {
                return 0.0d;
            }
        }

    }
}
