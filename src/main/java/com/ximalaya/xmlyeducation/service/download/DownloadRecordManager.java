/*
 * Keeps the current user's greenDAO download records in step with the files on disk and with
 * FileDownloader tasks. Each query limits results to the current account by filtering DownloadBean
 * on uid and enterpriseId, most of them by joining it to DownloadRecord on ResourceId. Most
 * queries also reset status-4 records whose file and .temp file are both gone to status -1 with
 * progress 0, and write the change back. submitTask turns a record into a key of realContentId,
 * contentType and mediaType, upserts it, and registers a DownloadRequest with ResourceManager. It
 * also binds the download URL to the key's hashCode in two static maps, so FileDownloader gives
 * that URL the same id that submitTask and TaskGroup use to find running tasks.
 */
package com.ximalaya.xmlyeducation.service.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Instances share the static URL/id maps and the cache path, but each one gets its own DAO and
 * service references from the initializer block.
 */
public class DownloadRecordManager {

    public static final String TAG = "DownloadRecordManager";

    /**
     * Wraps records and library tasks into DownloadTask; TaskGroup reaches it through
     * getDownloadEngine.
     */
    DownloadManager downloadEngine;
    protected AccountDelegate accountService;
    private CommonDownLoadRecordDao recordDao = null;
    private DownloadBeanDao beanDao;
    /**
     * Filled lazily by getCacheDir and then reused by every instance; an empty value means it has
     * not been computed yet.
     */
    private static String cacheDirPath = "";
    /**
     * Maps a URL to a task id; read by the id generator from registerHashCalculator and written
     * only by bindKey.
     */
    private static ConcurrentHashMap<String, Integer> hashByKey = new ConcurrentHashMap<>();
    /**
     * Reverse of hashByKey, so bindKey can find and drop the URL previously bound to an id.
     */
    private static ConcurrentHashMap<Integer, String> keyByHash = new ConcurrentHashMap<>();

    DownloadManager getDownloadEngine() {
        return downloadEngine;
    }

    {
        // The instance initializer runs before the constructor body, so the services named
        // "storage" and "account" must be registered on MainApplication before any manager is
        // created.
        downloadEngine = DownloadManager.getInstance(MainApplication.getInstance());
        StorageProvider storeService = (StorageProvider)
                MainApplication.getInstance().getService("storage");
        recordDao = (CommonDownLoadRecordDao) storeService.getDao(DownloadRecord.class);
        beanDao = (DownloadBeanDao) storeService.getDao(DownloadBean.class);

        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    public DownloadRecordManager() {
    }

    /**
     * Builds the query at subscribe time, so the account is read then and not when this method is
     * called. Emits one list of the group's records with status 1, 0 or 4, and skips the
     * missing-file reset that the other queries do.
     */
    public Observable<List<DownloadRecord>> observeRecords(final long groupContentId){
        return Observable.create(new ObservableOnSubscribe<List<DownloadRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadRecord>> e) throws Exception {
                QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
                qb.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupContentId));
                Account account = accountService.currentAccount();
                // With no signed-in account the stream ends with onError instead of a list.
                if(account == null){
                    e.onError(new NullPointerException("User account is null."));
                    return;
                }
                UserInfo userInfoDto = account.getUserInfo();
                qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                        .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                        .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));
                // whereOr takes two conditions and then an array, so the third status goes in the
                // array. Together they form one OR group that is ANDed with the earlier filters.
                qb.whereOr(CommonDownLoadRecordDao.Properties.Status.eq(1),
                        CommonDownLoadRecordDao.Properties.Status.eq(0),
                        new WhereCondition[]{CommonDownLoadRecordDao.Properties.Status.eq(4)});
                e.onNext(qb.list());
            }
        });
    }

    /**
     * Filters a group's records. Passing -1 for contentType or mediaType, or 1024 for status,
     * switches that filter off. Needs a signed-in account, because currentAccount() is
     * dereferenced without a check. Example: queryRecords(5, -1, -1, 1024) returns every record of
     * group 5 for this user.
     */
    public List<DownloadRecord> queryRecords(long groupId, int contentType, int mediaType, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));
        qb.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId));
        if (contentType != -1) {
            qb.where(CommonDownLoadRecordDao.Properties.ContentType.eq(contentType));
        }
        if (mediaType != -1) {
            qb.where(CommonDownLoadRecordDao.Properties.MediaType.eq(mediaType));
        }
        if (status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        // Goes through checkRecords, so stale status-4 records come back already reset.
        return checkRecords(qb.list());
    }

    /**
     * Changes records in place and reports whether any changed, so callers can skip the write. A
     * record is reset only when its status is 4 and neither filePath nor filePath + ".temp"
     * exists. For example, a status-4 record with only "resource123.temp" on disk is kept as it
     * is. Each record needs a non-null file path, because new File(null) throws.
     */
    private boolean resetMissingFiles(List<DownloadRecord> records) {
        boolean changed = false;
        for (DownloadRecord record : records) {
            File file = new File(record.getFilePath());
            File temp = new File(record.getFilePath() + ".temp");
            if (record.getStatus() == 4 && !file.exists() && !temp.exists()) {
                changed = true;
                record.setStatus(-1);
                record.setDownloadProgress(0);
            }
        }
        return changed;
    }

    private List<DownloadRecord> checkRecords(List<DownloadRecord> records) {
        // Null input comes back as null; recordDao.updateInTx runs only when at least one record was reset.
        if(records == null) {
            return null;
        }
        if (resetMissingFiles(records)) {
            recordDao.updateInTx(records);
        }
        return records;
    }

    /**
     * Same as queryRecords with no content or media filter; 1024 again means any status.
     */
    public List<DownloadRecord> queryRecordsByStatus(long groupId, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));
        qb.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId));
        if (status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        List<DownloadRecord> records = qb.list();
        if (resetMissingFiles(records)) {
            recordDao.updateInTx(records);
        }
        return records;
    }

    /**
     * Lists the current user's finished book records, newest DownloadTime first. It walks
     * DownloadBean rows and follows getRecord() instead of joining.
     */
    public List<DownloadRecord> queryCompletedRecords() {
        QueryBuilder<DownloadBean> qb = beanDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        List<DownloadBean> beans = qb.where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid),
                new WhereCondition[]{DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId)})
                .orderDesc(DownloadBeanDao.Properties.DownloadTime).list();
        List<DownloadRecord> records = new ArrayList<>(beans.size());
        DownloadRecord resource;
        for (DownloadBean bean : beans) {
            resource = bean.getRecord();
            // Beans with no linked record are skipped.
            if (resource!=null && resource.getStatus() == 4 && resource.getContentType() == IContentBean.CONTENT_TYPE_BOOK) {
                records.add(resource);
            }
        }
        // Records reset here stay in the returned list with status -1, because the status filter
        // ran before the reset.
        if (resetMissingFiles(records)) {
            recordDao.updateInTx(records);
        }
        return records;
    }

    /**
     * Looks up the book record for realContentId. greenDAO's unique() returns null when nothing
     * matches and throws when more than one row does.
     */
    public DownloadRecord findAudioRecord(long realContentId, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));
        qb.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(realContentId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(IContentBean.CONTENT_TYPE_BOOK)});
        if (status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        return checkRecord(qb.unique());
    }

    /**
     * Same lookup for the audio form of a lesson.
     */
    public DownloadRecord findRecordByType(long realContentId, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));

        qb.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(realContentId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(IContentBean.CONTENT_TYPE_LESSON),
                        CommonDownLoadRecordDao.Properties.MediaType.eq(IContentBean.MEDIA_AUDIO)});
        if(status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        return checkRecord(qb.unique());
    }

    /**
     * Same lookup for a lesson's video in normal or high quality; if rows of both types exist for
     * the id, unique() throws.
     */
    public DownloadRecord findRecordByStatus(long realContentId, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));

        qb.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(realContentId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(IContentBean.CONTENT_TYPE_LESSON)});
        // qb.or builds a single OR condition, so either video type matches while the other filters
        // still apply.
        qb.where(qb.or(CommonDownLoadRecordDao.Properties.MediaType.eq(IContentBean.MEDIA_NOMAL_VIDEO),
                CommonDownLoadRecordDao.Properties.MediaType.eq(IContentBean.MEDIA_HIGH_VIDEO)));
        if(status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        return checkRecord(qb.unique());
    }

    /**
     * Lists a group's lesson videos; the argument is matched against GroupContentId, not
     * RealContentId.
     */
    public List<DownloadRecord> queryRecordsByFlags(long realContentId, int status) {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        UserInfo userInfoDto = accountService.currentAccount().getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));

        qb.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(realContentId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(IContentBean.CONTENT_TYPE_LESSON)});
        qb.where(qb.or(CommonDownLoadRecordDao.Properties.MediaType.eq(IContentBean.MEDIA_NOMAL_VIDEO),
                CommonDownLoadRecordDao.Properties.MediaType.eq(IContentBean.MEDIA_HIGH_VIDEO)));
        if(status != 1024) {
            qb.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }
        return checkRecords(qb.list());
    }
    /**
     * Single-record form of resetMissingFiles; recordDao.update runs only when the record was reset.
     */
    private DownloadRecord checkRecord(DownloadRecord resource) {
        boolean changed = false;
        if(resource == null) {
            return null;
        }
        if (resource != null) {
            File dest = new File(resource.getFilePath());
            File temp = new File(resource.getFilePath() + ".temp");
            if (resource.getStatus() == 4  && !dest.exists() && !temp.exists()) {
                changed =  true;
                resource.setStatus(-1);
                resource.setDownloadProgress(0);
            }
        }
        if (changed) {
            recordDao.update(resource);
        }
        return resource;
    }

    /**
     * Returns every record of the current user whose status is anything but 4, including reset
     * ones at -1, with no missing-file check. Without an account it returns
     * Collections.emptyList(), which is immutable.
     */
    public List<DownloadRecord> queryDownloadingRecords() {
        QueryBuilder<DownloadRecord> qb = recordDao.queryBuilder();
        Account account = accountService.currentAccount();
        if (account == null) {
            return Collections.emptyList();
        }
        UserInfo userInfoDto = account.getUserInfo();
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(userInfoDto.uid),
                        DownloadBeanDao.Properties.EnterpriseId.eq(userInfoDto.enterpriseId));
        qb.where(CommonDownLoadRecordDao.Properties.Status.notEq(4));
        return qb.list();
    }

    /**
     * Serves as the record's primary key and, through hashCode, as the source of the task id.
     * Example: (123, 1, 2) gives "123+1+2".
     */
    public static final String buildKey(long realContentId, int contentType, int mediaType) {
        return realContentId + "+" + contentType + "+" + mediaType;
    }

    /**
     * Computes a directory once and caches it. The directory sits under the app's external files
     * dir and is named after FileDownloader's database table. It always ends in "/", so callers
     * can append a file name.
     */
    private static final String getCacheDir() {
        if (TextUtils.isEmpty(cacheDirPath)) {
            File path = new File(
                    MainApplication.getInstance().getExternalFilesDir(null)
                    , com.liulishuo.filedownloader.database.SqliteDatabaseImpl.TABLE_NAME
            );
            if (path.toString().endsWith("/")) {
                cacheDirPath = path.toString();
            } else {
                cacheDirPath = path.toString() + "/";
            }
        }
        return cacheDirPath;
    }

    /**
     * Installs FileDownloader with a custom id generator and returns the maker for further setup.
     * As the library method's name says, this belongs in Application onCreate.
     */
    public static DownloadMgrInitialParams.InitCustomMaker registerHashCalculator() {
        return FileDownloader.setupOnApplicationOnCreate(MainApplication.getInstance()).idGenerator(
                new FileDownloadHelper.IdGenerator() {
                    @Override
                    public int generateId(String url, String path, boolean isDirectory) {
                        // urls bound in bindKey reuse their stored id
                        if (hashByKey != null
                                && hashByKey.size() > 0
                                && hashByKey.containsKey(url)) {
                            // The bound id is the record key's hashCode, which matches the
                            // FileDownloadList lookups in submitTask and addRecords; the path is
                            // ignored here.
                            return hashByKey.get(url);
                        } else {
                            // Other URLs get the md5 of url and path, with an @dir suffix for
                            // directories, reduced to an int by String.hashCode().
                            if (isDirectory) {
                                return FileDownloadUtils.md5(
                                        FileDownloadUtils.formatString("%sp%s@dir", url, path))
                                        .hashCode();
                            } else {
                                return FileDownloadUtils.md5(
                                        FileDownloadUtils.formatString("%sp%s", url, path))
                                        .hashCode();
                            }
                        }
                    }

                    @Override
                    public int transOldId(int id, String url, String path, boolean isDirectory) {
                        return 0;
                    }
                }

        );
    }

    /**
     * Called with a record key's hashCode and its download URL. Example: bindKey(7, "u1") then
     * bindKey(7, "u2") leaves hashByKey {u2=7} and keyByHash {7=u2}; binding 7 to "u2" again
     * changes nothing.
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

    /**
     * Lessons qualify only as audio, high video or normal video. Books and courses qualify with
     * any media type. A null record and every other content type do not qualify.
     */
    private boolean isDownloadable(DownloadRecord resource){
        if(resource == null){
            return false;
        }else {
            int contentType = resource.getContentType();
            int mediaType = resource.getMediaType();
            switch (contentType){
                case IContentBean.CONTENT_TYPE_LESSON:
                    if(mediaType == IContentBean.MEDIA_AUDIO
                            || mediaType == IContentBean.MEDIA_HIGH_VIDEO
                            || mediaType == IContentBean.MEDIA_NOMAL_VIDEO){
                        break;
                    }else{
                        return false;
                    }
                case IContentBean.CONTENT_TYPE_BOOK:
                case IContentBean.CONTENT_TYPE_COURSE:
                    break;
                    default:
                        return false;
            }

        }
        return true;
    }

    /**
     * Turns a record into a DownloadTask and returns null when isDownloadable rejects it. The
     * stored row is reloaded first so that its status and generateId survive, since neither is
     * copied from the argument.
     */
    public DownloadTask submitTask(DownloadRecord resource) {

        if(!isDownloadable(resource)){
            return null;
        }

        long realContentId = resource.getRealContentId();
        int contentType = resource.getContentType();
        int mediaType = resource.getMediaType();
        String key = buildKey(realContentId , contentType , mediaType);
        DownloadRecord saved = recordDao.load(key);
        if (saved == null) {
            saved = new DownloadRecord();
        }
        saved.setId(key);
        saved.setRealContentId(realContentId);
        saved.setContentType(contentType);
        saved.setMediaType(mediaType);
        saved.setDownloadProgress(resource.getDownloadProgress());
        saved.setGroupTitle(resource.getGroupTitle());
        saved.setTitle(resource.getTitle());

        saved.setCover(resource.getCover());
        saved.setDuration(resource.getDuration());
        saved.setTotalSize(resource.getTotalSize());

        saved.setGroupContentId(resource.getGroupContentId());
        saved.setCreateTime(resource.getCreateTime());
        saved.setAuthor(resource.getAuthor());
        saved.setIntro(resource.getIntro());
        saved.setExtra(resource.getExtra());

        ResourceManager resourceService = ResourceManager.getInstance();
        DownloadRequest request = new DownloadRequest();
        request.setId(key);
        request.setContentType(contentType);
        request.setMediaType(mediaType);
        request.setRealContentId(realContentId);
        request.setAuthor(saved.getAuthor());
        request.setDescription(saved.getIntro());
        request.setFrom(1);
        request.setRawJson(saved.getExtra());
        request.setRawType(resource.getResourceType());
        request.setSource(resource.getDetail());
        // The request is saved through ResourceManager before the record row is written.
        resourceService.saveDownloadResource(request);


        String url = resource.getDownloadUrl();
        saved.setDownloadUrl(url);

        // The task id comes from the key, not the URL, so it stays the same when the URL changes;
        // key "123+1+2" always gives the same hash.
        int hash = key.hashCode();
        // A stored non-zero generateId is left as it is.
        if (saved.getGenerateId() == 0) {
            saved.setGenerateId(hash);
        }

        // Without a URL nothing is bound, and the id generator falls back to its md5-based id.
        if (!TextUtils.isEmpty(url)) {
            bindKey(hash, url);
        }

        // The file name follows the hash, so the same key always maps to the same file; hash 42
        // gives the cache dir plus "resource42".
        String target = getCacheDir() + "resource" + hash;
        saved.setFilePath(target);
        // Looks for a running task under the id that the id generator assigns to the bound URL.
        BaseDownloadTask.IRunningTask taskIns = FileDownloadList.getImpl().get(hash);
        File file = new File(target);
        // A file already at the target path marks the record finished (progress 100, status 4)
        // before it is saved. Only the final file counts here, not the .temp one.
        if (file.exists()) {
            saved.setDownloadProgress(100);
            saved.setStatus(4);
        }
        // insertOrReplace writes the row whether or not it already existed.
        recordDao.insertOrReplace(saved);
        DownloadTask task;
        if (taskIns != null) {
            BaseDownloadTask libTask = taskIns.getOrigin();
            // An existing task with isUsing() true and a negative getStatus() other than -2 and -3 goes through
            // pause() and is replaced by a wrap of the saved record. Any other existing task is reused
            // as it is.
            if(libTask.isUsing() && (libTask.getStatus() < 0 && libTask.getStatus() != FileDownloadStatus.paused && libTask.getStatus() != FileDownloadStatus.completed)) {
                libTask.pause();
                task = downloadEngine.wrapRecord(saved);
            }else {
                task = downloadEngine.wrapTask(taskIns.getOrigin());
            }
        } else {
            // With no running task, the saved record is wrapped directly.
            task = downloadEngine.wrapRecord(saved);
        }
        return task;
    }


    /**
     * The varargs may be empty; records can be added later with addRecords.
     */
    public TaskGroup createGroup(DownloadRecord... resources) {
        return new TaskGroup(this, resources);
    }


    /**
     * Groups DownloadTasks by record key; the TreeMap keeps them in key-string order.
     */
    public static class TaskGroup {
        DownloadRecordManager owner;
        /**
         * Applied to tasks as they are added, and to all current tasks when setListener is called.
         */
        private DownloadStatusListener listener;
        Map<String, DownloadTask> tasks;
        DownloadRecord[] records;

        TaskGroup(DownloadRecordManager owner, DownloadRecord... records) {
            this.records = records;
            this.owner = owner;
            this.tasks = new TreeMap<>();
            if (records.length > 0) {
                addRecords(owner, records);
            }
        }

        /**
         * For each record, derives the same key as getTask. If FileDownloadList has a running task
         * under that key's id, it is wrapped; otherwise the record goes through submitTask, which
         * writes to the database. A later record with the same key replaces the earlier entry.
         */
        public void addRecords(DownloadRecordManager owner, DownloadRecord... resources) {
            if (resources == null || resources.length == 0) {
                return;
            }
            for (DownloadRecord resource : resources) {
                String key = resource.getId();
                if (TextUtils.isEmpty(key)) {
                    key = buildKey(resource.getRealContentId(), resource.getContentType(), resource.getMediaType());
                }
                int hash = key.hashCode();
                // Such records get no task and cause no database write.
                if (hash == 0) {
                    continue;
                }
                DownloadTask task = null;
                BaseDownloadTask.IRunningTask taskIns = FileDownloadList.getImpl().get(hash);
                // The lock is on the class, so task creation is serialized across every TaskGroup.
                // The FileDownloadList lookup above runs outside it.
                synchronized (TaskGroup.class) {
                    if (taskIns != null) {
                        task = owner.getDownloadEngine().wrapTask(taskIns.getOrigin());
                    } else {
                        task = this.owner.submitTask(resource);
                    }
                    // submitTask returns null for records that isDownloadable rejects, and those
                    // are left out.
                    if (task != null) {
                        if (this.listener != null) {
                            task.setCallback(this.listener);
                        }
                        tasks.put(key, task);
                    }
                }
            }
        }

        /**
         * Replaces the callback on every task already in the group and keeps the listener for
         * tasks added later.
         */
        public void setListener(DownloadStatusListener listener) {
            this.listener = listener;
            if (tasks.size() > 0) {
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    entry.getValue().setCallback(listener);
                }
            }
        }

        /**
         * Uses the same key derivation as addRecords and returns null when no task was added for
         * the record.
         */
        public DownloadTask getTask(DownloadRecord resource) {
            String key = resource.getId();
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

        /**
         * Calls delete() on each task; the entries stay in tasks afterwards.
         */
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
