/*
 * Schedules retries of downloads and serves per-course download records. A HandlerThread runs
 * pending batches: notifyPending raises pendingFlag and wakes any waiting run, schedule posts a
 * delayed message, and runPending restarts records from queryDownloadingRecords through a
 * TaskGroup before clearing the flag. Course queries join CourseDownloadRecord with DownloadBean
 * for the current user and enterprise, then fill in audio and video counts and the total size from
 * the course's lessons.
 */
package com.ximalaya.xmlyeducation.service.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.liulishuo.filedownloader.FileDownloader;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.databases.CourseDownloadRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.DownloadBeanDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadQueue extends DownloadRecordManager {
    private CourseDownloadRecordDao recordDao;
    /**
     * True while a run has been requested but not yet performed; also the monitor the handler
     * thread waits on.
     */
    private final AtomicBoolean pendingFlag = new AtomicBoolean(false);
    private Handler handler;

    public DownloadQueue() {
        // Caps the library at 3 concurrent network threads for all downloads.
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);
        StorageProvider storageService = (StorageProvider)MainApplication.getInstance().getService("storage");
        recordDao = (CourseDownloadRecordDao) storageService.getDao(CourseDownloadRecord.class);
        HandlerThread handlerThread = new HandlerThread(DownloadQueue.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 12 runs at once when a request is pending. Otherwise it blocks the
                    // handler thread for up to 2 seconds waiting for notifyPending, then runs
                    // anyway, with msg.obj as forceRun.
                    case 12:
                        if (pendingFlag.compareAndSet(true, false)) {
                            runPending((boolean) msg.obj);
                        } else {
                            synchronized (pendingFlag) {
                                try {
                                    pendingFlag.wait(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            runPending((boolean) msg.obj);
                        }
                        break;
                    case 11:
                        // Message 11 drops queued 11 and 12 messages so a burst collapses into one
                        // run, and it runs with forceRun true, ignoring msg.obj.
                        removeMessages(11);
                        removeMessages(12);
                        runPending(true);
                        break;
                }
            }
        };
    }

    public void notifyPending() {
        // Only the change from false to true notifies, so repeated calls before a run wake the
        // waiter once.
        if (pendingFlag.compareAndSet(false, true)) {
            synchronized (pendingFlag) {
                pendingFlag.notifyAll();
            }
        }
    }

    public void schedule(boolean repair) {
        // A pending request is consumed here and becomes message 11; with none pending, message 12
        // waits for one. Both are posted after 1 second.
        if (pendingFlag.compareAndSet(true, false)) {
            Message message = Message.obtain();
            message.what = 11;
            message.obj = repair;
            handler.sendMessageDelayed(message, 1000);
        } else {
            Message message = Message.obtain();
            message.what = 12;
            message.obj = repair;
            handler.sendMessageDelayed(message, 1000);
        }
    }


    private void runPending(boolean forceRun) {
        DownloadRecordManager recordManager = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        List<DownloadRecord> result = recordManager.queryDownloadingRecords();
        if (result != null && result.size() > 0) {
            List<DownloadRecord> realBatch = new ArrayList<>();
            for (DownloadRecord record: result) {
                // 为 true 时只重新开始等待中的任务
                boolean skip = forceRun ? (record.getStatus() != 6) : false;
                if (!skip) {
                    realBatch.add(record);
                }
            }

            if (realBatch.size() > 0) {
                // One group is built for the batch, then each record's task is started; start
                // returns -1 with no effect when data use is not allowed.
                TaskGroup group = recordManager.createGroup(realBatch.toArray(new DownloadRecord[0]));
                for (DownloadRecord record: realBatch) {
                    DownloadManager.DownloadTask task = group.getTask(record);
                    task.start();
                }
            }
        }
        // Cleared even when nothing ran, so the next notifyPending notifies again.
        pendingFlag.set(false);
    }

    public List<CourseDownloadRecord> getUserCourseRecords() {
        QueryBuilder<CourseDownloadRecord> queryBuilder = recordDao.queryBuilder();
        UserInfo user = accountService.currentAccount().getUserInfo();


        // The join keeps only courses whose DownloadBean matches the user's uid and enterprise id
        // and has the course content type.
        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.RealContentId)
                .where(DownloadBeanDao.Properties.UserId.eq(user.uid))
                .where(DownloadBeanDao.Properties.ContentType.eq(IContentBean.CONTENT_TYPE_COURSE))
                .where(DownloadBeanDao.Properties.EnterpriseId.eq(user.enterpriseId));
        List<CourseDownloadRecord> list = queryBuilder.orderDesc(CourseDownloadRecordDao.Properties.UpdateTime).list();
        if (list != null && list.size() > 0) {
            Iterator<CourseDownloadRecord> iterator = list.iterator();

            while (iterator.hasNext()) {
                CourseDownloadRecord selected = iterator.next();
                int audioCount = 0;
                int videoCount = 0;
                long totalPhysicalBytes = 0;

                // Any media type other than MEDIA_AUDIO counts as video.
                List<DownloadRecord> courseResources = getAllLessons(selected.courseId);
                for (DownloadRecord record: courseResources) {
                    if (record.getMediaType() == IContentBean.MEDIA_AUDIO) {
                        audioCount++;
                    } else {
                        videoCount++;
                    }

                    totalPhysicalBytes += record.getTotalSize();
                }

                // Courses with no lessons are removed from the returned list.
                if ((audioCount == 0) && (videoCount == 0)) {
                    iterator.remove();
                } else {
                    selected.audioCount = audioCount;
                    selected.videoCount = videoCount;
                    selected.totalSize = totalPhysicalBytes;
                }
            }
        }
        return list;
    }

    public void startCourses(CourseDownloadRecord... records) {
        if (records == null || records.length <= 0) {
            return;
        }

        ArrayList<DownloadRecord> resources = new ArrayList<>();
        for (CourseDownloadRecord record: records) {
            List<DownloadRecord> downloadRecords = getAllLessons(record.getCourseId());
            if (downloadRecords != null) {
                resources.addAll(downloadRecords);
            }
        }

        if (resources.size() > 0) {
            // Builds one group over every lesson of the given courses and calls stopAll on it; an
            // empty array, or courses with no lessons, do nothing.
            TaskGroup group = createGroup(resources.toArray(new DownloadRecord[0]));
            group.stopAll();
        }
    }

    public void addCourseDownload(CourseDownloadRecord record) {
        // 保存课程下载记录
        ResourceManager resourceManager = ResourceManager.getInstance();
        DownloadRequest req = new DownloadRequest();
        // The key is built from the course id with the course content type and MEDIA_AUDIO, the
        // same values set on the request.
        String key = DownloadRecordManager.buildKey(record.courseId, IContentBean.CONTENT_TYPE_COURSE, IContentBean.MEDIA_AUDIO);
        req.setId(key); // download key
        req.setRealContentId(record.courseId); // resource id
        req.setMediaType(IContentBean.MEDIA_AUDIO);
        req.setContentType(IContentBean.CONTENT_TYPE_COURSE);// course
        req.setRawType("course");
        req.setRawJson(record.json);// course 自定义内容
        req.setSource(record.detail);
        req.setFrom(1);
        resourceManager.saveDownloadResource(req);
        // The resource is saved through ResourceManager before the course row is inserted or
        // replaced.
        recordDao.insertOrReplace(record);
    }

    public CourseDownloadRecord getRecord(long courseId) {
        QueryBuilder<CourseDownloadRecord> queryBuilder = recordDao.queryBuilder();
        // unique() expects at most one row per course id; when there is none, null is returned
        // without counts.
        CourseDownloadRecord record = queryBuilder.where(CourseDownloadRecordDao.Properties.CourseId.eq(courseId)).unique();
        if (record != null) {
            int audioCount = 0;
            int videoCount = 0;
            long totalPhysicalBytes = 0;
            record.lessons = getAllLessons(courseId);
            if (record.lessons != null && record.lessons.size() > 0) {
                for (DownloadRecord dr: record.lessons) {
                    if (dr.getMediaType() == IContentBean.MEDIA_AUDIO) {
                        audioCount++;
                    } else {
                        videoCount++;
                    }

                    totalPhysicalBytes += dr.getTotalSize();
                }

            }

            record.audioCount = audioCount;
            record.videoCount = videoCount;
            record.totalSize = totalPhysicalBytes;
        }

        return record;
    }

    public List<DownloadRecord> getAllLessons(long courseId) {
        // Passes -1 where getAudioLessons passes MEDIA_AUDIO, with the same last argument, 4.
        return queryRecords(courseId, IContentBean.CONTENT_TYPE_LESSON, -1, 4);
    }

    public List<DownloadRecord> getAudioLessons(long courseId) {
        return queryRecords(courseId, IContentBean.CONTENT_TYPE_LESSON, IContentBean.MEDIA_AUDIO, 4);
    }

}
