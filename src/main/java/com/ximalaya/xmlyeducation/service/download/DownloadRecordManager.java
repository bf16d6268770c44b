package com.ximalaya.xmlyeducation.service.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.p;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.download.DownloadManager.DownloadTask;
import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.DownloadBeanDao;

import io.reactivex.w;
import io.reactivex.x;
import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.b.a.d.h;

public class DownloadRecordManager {

    public static final String TAG = "a";

    DownloadManager downloadEngine;
    protected AccountDelegate accountService;
    private CommonDownLoadRecordDao recordDao = null;
    private DownloadBeanDao beanDao;
    private static String cacheDirPath = "";
    private static ConcurrentHashMap<String, Integer> hashByKey = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Integer, String> keyByHash = new ConcurrentHashMap<>();

    DownloadManager getDownloadEngine() {
        return downloadEngine;
    }

    {
        downloadEngine = DownloadManager.getInstance(MainApplication.getInstance());
        StorageProvider storeService = (StorageProvider)
                MainApplication.getInstance().getService("storage");
        recordDao = (CommonDownLoadRecordDao) storeService.getDao(DownloadRecord.class);
        beanDao = (DownloadBeanDao) storeService.getDao(DownloadBean.class);

        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    public DownloadRecordManager() {
    }

    public w<List<DownloadRecord>> observeRecords(final long groupContentId){
        return w.a(new z<List<DownloadRecord>>() {
            @Override
            public void subscribe(x<List<DownloadRecord>> e) throws Exception {
                // Unlike queryRecords, results here skip checkRecords, so status-4 rows whose
                // files are gone are delivered unchanged.
                org.b.a.d.f<DownloadRecord> qb = recordDao.h();
                qb.a(CommonDownLoadRecordDao.Properties.groupContentId.a(groupContentId));
                Account account = accountService.currentAccount();
                // With no account, e receives a NullPointerException instead of a list.
                if(account == null){
                    e.a(new NullPointerException("User account is null."));
                    return;
                }
                UserInfo userInfoDto = account.getUserInfo();
                qb.a(DownloadBean.class,DownloadBeanDao.Properties.resourceId)
                        .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                        .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));
                qb.a(CommonDownLoadRecordDao.Properties.status.a(1),
                        CommonDownLoadRecordDao.Properties.status.a(0),
                        new h[]{CommonDownLoadRecordDao.Properties.status.a(4)});
                e.a(qb.b());
            }
        });
    }

    public List<DownloadRecord> queryRecords(long groupId, int contentType, int mediaType, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        // Requires a current account; without one this line throws NullPointerException, as do the
        // other lookups written the same way.
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class,DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));
        qb.a(CommonDownLoadRecordDao.Properties.groupContentId.a(groupId));
        // A value of -1 leaves contentType or mediaType unfiltered, and 1024 does the same for
        // status.
        if (contentType != -1) {
            qb.a(CommonDownLoadRecordDao.Properties.contentType.a(contentType));
        }
        if (mediaType != -1) {
            qb.a(CommonDownLoadRecordDao.Properties.mediaType.a(mediaType));
        }
        if (status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        return checkRecords(qb.b());
    }

    private boolean resetMissingFiles(List<DownloadRecord> records) {
        boolean changed = false;
        for (DownloadRecord record : records) {
            File file = new File(record.getPath());
            File temp = new File(record.getPath() + ".temp");
            // A record is reset only when it claims status 4 and neither the file nor its ".temp"
            // sibling exists. It then gets status -1 and progress 0, and the return value tells
            // the caller whether anything changed.
            if (record.getStatus() == 4 && !file.exists() && !temp.exists()) {
                changed = true;
                record.setStatus(-1);
                record.setProgress(0);
            }
        }
        return changed;
    }

    private List<DownloadRecord> checkRecords(List<DownloadRecord> records) {
        // Null input comes back as null; recordDao.b runs only when at least one record was reset.
        if(records == null) {
            return null;
        }
        if (resetMissingFiles(records)) {
            recordDao.b(records);
        }
        return records;
    }

    public List<DownloadRecord> queryRecordsByStatus(long groupId, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class,DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));
        qb.a(CommonDownLoadRecordDao.Properties.groupContentId.a(groupId));
        if (status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        List<DownloadRecord> records = qb.b();
        if (resetMissingFiles(records)) {
            recordDao.b(records);
        }
        return records;
    }

    public List<DownloadRecord> queryCompletedRecords() {
        org.b.a.d.f<DownloadBean> qb = beanDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        List<DownloadBean> beans = qb.a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid),
                new h[]{DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId)})
                .b(DownloadBeanDao.Properties.downloadTime).b();
        List<DownloadRecord> records = new ArrayList<>(beans.size());
        DownloadRecord resource;
        for (DownloadBean bean : beans) {
            resource = bean.getRecord();
            // Beans without a record, and records of other types or statuses, are dropped here
            // rather than in the query.
            if (resource!=null && resource.getStatus() == 4 && resource.getContentType() == 12) {
                records.add(resource);
            }
        }
        // The list holds only status-4, content-type-12 records, but after the reset some may come
        // back with status -1.
        if (resetMissingFiles(records)) {
            recordDao.b(records);
        }
        return records;
    }

    public DownloadRecord findAudioRecord(long realContentId, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class,DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));
        qb.a(CommonDownLoadRecordDao.Properties.realContentId.a(realContentId),
                new h[]{CommonDownLoadRecordDao.Properties.contentType.a(12)});
        if (status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        return checkRecord(qb.c());
    }

    public DownloadRecord findRecordByType(long realContentId, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class, DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));

        qb.a(CommonDownLoadRecordDao.Properties.realContentId.a(realContentId),
                new h[]{CommonDownLoadRecordDao.Properties.contentType.a(10),
                        CommonDownLoadRecordDao.Properties.mediaType.a(22)});
        if(status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        return checkRecord(qb.c());
    }

    public DownloadRecord findRecordByStatus(long realContentId, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class, DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));

        qb.a(CommonDownLoadRecordDao.Properties.realContentId.a(realContentId),
                new h[]{CommonDownLoadRecordDao.Properties.contentType.a(10)});
        qb.a(qb.b(CommonDownLoadRecordDao.Properties.mediaType.a(23),
                CommonDownLoadRecordDao.Properties.mediaType.a(24)));
        if(status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        return checkRecord(qb.c());
    }

    public List<DownloadRecord> queryRecordsByFlags(long realContentId, int status) {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.a(DownloadBean.class, DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid))
                .a(DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));

        // The argument is matched against groupContentId, not realContentId.
        qb.a(CommonDownLoadRecordDao.Properties.groupContentId.a(realContentId),
                new h[]{CommonDownLoadRecordDao.Properties.contentType.a(10)});
        qb.a(qb.b(CommonDownLoadRecordDao.Properties.mediaType.a(23),
                CommonDownLoadRecordDao.Properties.mediaType.a(24)));
        if(status != 1024) {
            qb.a(CommonDownLoadRecordDao.Properties.status.a(status));
        }
        return checkRecords(qb.b());
    }
    /**
     * Single-record form of resetMissingFiles; recordDao.a runs only when the record was reset.
     */
    private DownloadRecord checkRecord(DownloadRecord resource) {
        boolean changed = false;
        if(resource == null) {
            return null;
        }
        if (resource != null) {
            File dest = new File(resource.getPath());
            File temp = new File(resource.getPath() + ".temp");
            if (resource.getStatus() == 4  && !dest.exists() && !temp.exists()) {
                changed =  true;
                resource.setStatus(-1);
                resource.setProgress(0);
            }
        }
        if (changed) {
            recordDao.a(resource);
        }
        return resource;
    }

    public List<DownloadRecord> queryDownloadingRecords() {
        org.b.a.d.f<DownloadRecord> qb = recordDao.h();
        Account account = accountService.currentAccount();
        // With no account this returns an empty list instead of throwing; no file check is applied
        // to these records.
        if (account == null) {
            return Collections.emptyList();
        }
        UserInfo userInfoDto = account.getUserInfo();
        qb.a(DownloadBean.class, DownloadBeanDao.Properties.resourceId)
                .a(DownloadBeanDao.Properties.userId.a(userInfoDto.uid),
                        DownloadBeanDao.Properties.enterpriseId.a(userInfoDto.enterpriseId));
        qb.a(CommonDownLoadRecordDao.Properties.status.b(4));
        List<DownloadRecord> records = qb.b();
        return records;
    }

    /**
     * Example: realContentId 42, contentType 12, mediaType 0 gives "42+12+0". TaskGroup and
     * submitTask rebuild the same key, so their lookups agree.
     */
    public static final String buildKey(long realContentId, int contentType, int mediaType) {
        return realContentId + "+" + contentType + "+" + mediaType;
    }

    private static final String getCacheDir() {
        if (TextUtils.isEmpty(cacheDirPath)) {
            File path = new File(
                    MainApplication.getInstance().getExternalFilesDir(null)
                    , com.liulishuo.filedownloader.a.a.a
            );
            // The trailing slash lets callers append "resource" + hash directly. The result is
            // cached in the static field after the first non-empty build.
            if (path.toString().endsWith("/")) {
                cacheDirPath = path.toString();
            } else {
                cacheDirPath = path.toString() + "/";
            }
        }
        return cacheDirPath;
    }

    public static void registerHashCalculator() {
        p.a(MainApplication.getInstance()).a(
                new com.liulishuo.filedownloader.f.c.d() {
                    // Urls bound through bindKey get back the hash stored for them, so the id here
                    // matches the one submitTask derived from buildKey for the downloadId and file
                    // name. Any other url falls back to a hash of the url and path, with "@dir"
                    // added for directories.
                    @Override
                    public int a(String url, String path, boolean isDirectory) {
                        // urls bound in bindKey reuse their stored id
                        if (hashByKey != null
                                && hashByKey.size() > 0
                                && hashByKey.containsKey(url)) {
                            return hashByKey.get(url);
                        } else {
                            if (isDirectory) {
                                return com.liulishuo.filedownloader.f.f.e(
                                        com.liulishuo.filedownloader.f.f.a("%sp%s@dir", url, path))
                                        .hashCode();
                            } else {
                                return com.liulishuo.filedownloader.f.f.e(
                                        com.liulishuo.filedownloader.f.f.a("%sp%s", url, path))
                                        .hashCode();
                            }
                        }
                    }

                    @Override
                    public int a(int id, String url, String path, boolean isDirectory) {
                        return 0;
                    }
                }

        );
    }

    /**
     * The maps are static and in memory, so every manager shares them and they hold only urls
     * bound since the process started. Rebinding a hash to another url drops the old url, which
     * then gets the computed id again.
     */
    static void bindKey(int hash, String key) {
        // keeps the key -> hash and hash -> key maps in step; a hash is bound to one key only
        if (keyByHash.containsKey(hash)) {
            String old = keyByHash.get(hash);
            if (!old.equals(key)) {
                hashByKey.remove(old);
                hashByKey.put(key , hash);
                keyByHash.remove(hash);
                keyByHash.put(hash , key);
            }
        } else {
            keyByHash.put(hash, key);
            hashByKey.put(key, hash);
        }
    }

    private boolean isDownloadable(DownloadRecord resource){
        if(resource == null){
            return false;
        }else {
            int contentType = resource.getContentType();
            int mediaType = resource.getMediaType();
            // Content type 10 is accepted only with media type 22, 23 or 24; 12 and 13 accept any
            // media type. Every other type, and null, makes submitTask return null.
            switch (contentType){
                case 10:
                    if(mediaType == 22
                            || mediaType == 24
                            || mediaType == 23){
                        break;
                    }else{
                        return false;
                    }
                case 12:
                case 13:
                    break;
                    default:
                        return false;
            }

        }
        return true;
    }

    public DownloadTask submitTask(DownloadRecord resource) {

        // A null result adds no task in TaskGroup.addRecords.
        if(!isDownloadable(resource)){
            return null;
        }

        long realContentId = resource.getRealContentId();
        int contentType = resource.getContentType();
        int mediaType = resource.getMediaType();
        String key = buildKey(realContentId , contentType , mediaType);
        // Records are merged by key, so resubmitting the same content updates one row and keeps
        // fields not copied below, such as status and downloadId.
        DownloadRecord saved = recordDao.c(key);
        if (saved == null) {
            saved = new DownloadRecord();
        }
        saved.setKey(key);
        saved.setRealContentId(realContentId);
        saved.setContentType(contentType);
        saved.setMediaType(mediaType);
        saved.setProgress(resource.getProgress());
        saved.setGroupTitle(resource.getGroupTitle());
        saved.setTitle(resource.getTitle());

        saved.setCoverUrl(resource.getCoverUrl());
        saved.setDuration(resource.getDuration());
        saved.setTotalSize(resource.getTotalSize());

        saved.setGroupContentId(resource.getGroupContentId());
        saved.setCreateTime(resource.getCreateTime());
        saved.setAuthor(resource.getAuthor());
        saved.setDescription(resource.getDescription());
        saved.setExtra(resource.getExtra());

        ResourceManager resourceService = ResourceManager.getInstance();
        DownloadRequest request = new DownloadRequest();
        request.setKey(key);
        request.setContentType(contentType);
        request.setMediaType(mediaType);
        request.setRealContentId(realContentId);
        request.setAuthor(saved.getAuthor());
        request.setDescription(saved.getDescription());
        request.setRetryCount(1);
        request.setExtra(saved.getExtra());
        resourceService.addRequest(request);


        String url = resource.getUrl();
        saved.setUrl(url);

        // The download id, the file name and the bindKey entry all come from this one value. For
        // example, key "42+12+0" gives a path ending in "resource" followed by its hash, which may
        // be negative and then carries a minus sign.
        int hash = key.hashCode();
        // An id stored on an earlier submit is kept; only a fresh record takes the hash.
        if (saved.getDownloadId() == 0) {
            saved.setDownloadId(hash);
        }

        if (!TextUtils.isEmpty(url)) {
            bindKey(hash, url);
        }

        String target = getCacheDir() + "resource" + hash;
        saved.setPath(target);
        com.liulishuo.filedownloader.a_2.b taskIns = com.liulishuo.filedownloader.h.a().b(hash);
        File file = new File(target);
        // A file already at the target marks the record finished with progress 100, whatever
        // status it had. Otherwise the stored status stays, since status is never copied from
        // resource.
        if (file.exists()) {
            saved.setProgress(100);
            saved.setStatus(4);
        }
        // The record is stored with its path and status before any task is wrapped around it.
        recordDao.d(saved);
        DownloadTask task;
        if (taskIns != null) {
            com.liulishuo.filedownloader.a_2 libTask = taskIns.C();
            // An existing task with c() true and a negative t() other than -2 and -3 goes through
            // f() and is replaced by a wrap of the saved record. Any other existing task is reused
            // as it is.
            if(libTask.c() && (libTask.t() < 0 && libTask.t() != -2 && libTask.t() != -3)) {
                libTask.f();
                task = downloadEngine.wrapRecord(saved);
            }else {
                task = downloadEngine.wrapTask(taskIns.C());
            }
        } else {
            task = downloadEngine.wrapRecord(saved);
        }
        return task;
    }


    public TaskGroup createGroup(DownloadRecord... resources) {
        TaskGroup group = new TaskGroup(this, resources);
        return group;
    }


    public static class TaskGroup {
        DownloadRecordManager owner;
        private DownloadStatusListener listener;
        Map<String, DownloadTask> tasks;
        DownloadRecord[] records;

        TaskGroup(DownloadRecordManager owner, DownloadRecord... records) {
            this.records = records;
            this.owner = owner;
            // TreeMap orders tasks by key string, so "100+12+0" comes before "99+12+0". A second
            // record with the same key replaces the first task.
            this.tasks = new TreeMap<>();
            if (records.length > 0) {
                addRecords(owner, records);
            }
        }

        public void addRecords(DownloadRecordManager owner, DownloadRecord... resources) {
            if (resources == null || resources.length == 0) {
                return;
            }
            for (DownloadRecord resource : resources) {
                String key = resource.getKey();
                if (TextUtils.isEmpty(key)) {
                    key = buildKey(resource.getRealContentId(), resource.getContentType(), resource.getMediaType());
                }
                int hash = key.hashCode();
                // A key whose hashCode is 0 is skipped, so such a record never gets a task.
                if (hash == 0) {
                    continue;
                }
                DownloadTask task = null;
                com.liulishuo.filedownloader.a_2.b taskIns = com.liulishuo.filedownloader.h.a().b(hash);
                synchronized (TaskGroup.class) {
                    // A task already known under this hash is wrapped directly, so submitTask does
                    // not run and the record is neither stored nor rebound.
                    if (taskIns != null) {
                        task = owner.getDownloadEngine().wrapTask(taskIns.C());
                    } else {
                        task = this.owner.submitTask(resource);
                    }
                    if (task != null) {
                        // A listener set earlier is applied to new tasks here; setListener covers
                        // tasks added before it.
                        if (this.listener != null) {
                            task.setCallback(this.listener);
                        }
                        tasks.put(key, task);
                    }
                }
            }
        }

        public void setListener(DownloadStatusListener listener) {
            this.listener = listener;
            if (tasks.size() > 0) {
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    entry.getValue().setCallback(listener);
                }
            }
        }

        public DownloadTask getTask(DownloadRecord resource) {
            // The key is derived as in addRecords, so lookups find the task stored there.
            String key = resource.getKey();
            if (TextUtils.isEmpty(key)) {
                key = buildKey(resource.getRealContentId(), resource.getContentType(), resource.getMediaType());
            }
            return tasks.get(key);
        }

        public void pauseAll() {
            if (tasks.size() > 0) {
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    DownloadTask task = entry.getValue();
                    task.start();
                }
            }
        }

        public void startAll() {
            if(tasks.size() > 0) {
                List<Integer> hashCodes = new ArrayList<>();
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    DownloadTask task = entry.getValue();
                    hashCodes.add(entry.getKey().hashCode());
                    if(!task.isDownloaded()) {
                        task.pauseTask(true);
                    }
                }
            }
        }

        public void stopAll() {
            if (tasks.size() > 0) {
                List<Integer> hashCodes = new ArrayList<>();
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    int hashCode = entry.getKey().hashCode();
                    DownloadTask task = entry.getValue();
                    hashCodes.add(hashCode);
                    task.delete();
                }
            }
        }
    }
}
