/*
 * Loads the records for the downloading screen, drives their download tasks and feeds task events
 * back to the presenter. queryDownloads rebuilds a map from generate id to record and creates a
 * fresh task group with one TaskListener. That listener updates each record's status and progress
 * in place, then calls refreshView. Because the view holds the same record objects, a refresh
 * shows the new values. onStart must run before any task event, and queryDownloads before start,
 * pause or delete, since these use the presenter and the task group.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.download.DownloadStatusListener;
import com.ximalaya.xmlyeducation.service.download.DownloadManager.DownloadTask;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadingModel implements DownloadingContract.ModelContract {
    private DownloadingContract.PresenterContract presenter;
    /**
     * The app service registered under "download"; it supplies the records and creates the task
     * groups.
     */
    private DownloadRecordManager downloadService;
    private DownloadRecordManager.TaskGroup taskManager;
    /**
     * Keyed by each record's generate id; the listener callbacks look records up in it by task id.
     */
    private SparseArray<DownloadRecord> downloadMap;
    /**
     * A negative value selects all in-progress records; zero or more limits the query to that
     * album.
     */
    private long albumId;

    public DownloadingModel(long albumId) {
        this.downloadService = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        this.downloadMap = new SparseArray();
        this.albumId = albumId;
    }

    @Override
    public void onStart(DownloadingContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<DownloadRecord> queryDownloads() {
        // Clearing first means records from an earlier query are no longer updated by task events.
        this.downloadMap.clear();
        List downloads;
        if (this.albumId >= 0L) {
            downloads = this.downloadService.queryRecordsByStatus(this.albumId, 1024);
        } else {
            downloads = this.downloadService.queryDownloadingRecords();
        }

        ArrayList downloadings = new ArrayList();
        if (downloads != null) {
            Iterator iterator = downloads.iterator();

            while(iterator.hasNext()) {
                DownloadRecord download = (DownloadRecord)iterator.next();
                // Completed records (status 4) are removed from the service's list itself, so
                // neither the map, the task group nor the caller sees them.
                if (download.getStatus() == 4) {
                    iterator.remove();
                } else {
                    this.downloadMap.append(download.getGenerateId(), download);
                    if (download.getStatus() == 0 || download.getStatus() == 1) {
                        downloadings.add(download);
                    }
                }
            }
        }

        // A null query result becomes an empty list, so the group is still created and an empty
        // list is returned rather than null.
        if (downloads == null) {
            downloads = new ArrayList();
        }
        // Each query creates a new group from the remaining records and gives it a new
        // TaskListener, so the progress throttle time starts over.
        this.taskManager = this.downloadService.createGroup((DownloadRecord[])downloads.toArray(new DownloadRecord[0]));
        this.taskManager.setListener(new DownloadingModel.TaskListener());
        return downloads;
    }

    @Override
    public void startDownloads(List<DownloadRecord> downloads) {
        Iterator iterator = downloads.iterator();

        while(iterator.hasNext()) {
            DownloadRecord download = (DownloadRecord)iterator.next();
            // Records with no task in the group are skipped; pause and delete apply the same null
            // check.
            DownloadTask task = this.taskManager.getTask(download);
            if (task != null) {
                task.start();
            }
        }

    }

    @Override
    public void pauseDownloads(List<DownloadRecord> downloads) {
        Iterator iterator = downloads.iterator();

        while(iterator.hasNext()) {
            DownloadRecord download = (DownloadRecord)iterator.next();
            DownloadTask task = this.taskManager.getTask(download);
            if (task != null) {
                task.pause();
            }
        }

    }

    @Override
    public void deleteDownloads(List<DownloadRecord> downloads) {
        Iterator iterator = downloads.iterator();

        while(iterator.hasNext()) {
            DownloadRecord download = (DownloadRecord)iterator.next();
            DownloadTask task = this.taskManager.getTask(download);
            if (task != null) {
                task.delete();
            }
        }

    }

    private class TaskListener extends DownloadStatusListener {
        /**
         * Shared by every task of the group, so the one-second throttle applies across all
         * downloads together rather than to each task.
         */
        private long lastProgressTime = -1L;

        private TaskListener() {
        }

        @Override
        protected void started(BaseDownloadTask task) {
            // The lookup needs task.getId() to equal DownloadRecord.getId(). A task with no match
            // changes no record but still triggers a refresh.
            DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                // The record's group task is handed the library task that reported the event;
                // pending, paused, completed and error do the same.
                DownloadingModel.this.taskManager.getTask(download).setTask(task);
                download.setStatus(1);
            }

            DownloadingModel.this.presenter.refreshView();
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                DownloadingModel.this.taskManager.getTask(download).setTask(task);
                download.setStatus(0);
            }

            DownloadingModel.this.presenter.refreshView();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Multiplying as a long keeps large files from overflowing int: 30,000,000 bytes times
            // 100 exceeds the int range, while 512 of 2048 gives 25. A zero total gives 0.
            int progress = totalBytes == 0 ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
            DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                int oldProgress = download.getDownloadProgress();
                long currentTime = System.currentTimeMillis();
                // While already downloading, refresh at most once a second and only when the percentage changed
                if ((oldProgress == progress || currentTime - this.lastProgressTime <= 1000L) && download.getStatus() == 1) {
                    return;
                }

                // For example, at 25%, an event 500 ms later with 30% is skipped, while one at
                // 1,200 ms with 30% passes and resets lastProgressTime. A record not yet at status
                // 1 always passes, which is how it moves from waiting to downloading.
                this.lastProgressTime = currentTime;
                download.setStatus(1);
                download.setDownloadProgress(progress);
                DownloadingModel.this.presenter.refreshView();
            }

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Progress is stored from the paused byte counts, with the same guard against a zero
            // total.
            int progress = totalBytes == 0 ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
            DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                DownloadingModel.this.taskManager.getTask(download).setTask(task);
                download.setDownloadProgress(progress);
                download.setStatus(2);
            }

            DownloadingModel.this.presenter.refreshView();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                DownloadingModel.this.taskManager.getTask(download).setTask(task);
                // Status 4 makes the view's refreshDownloads drop the record from its list.
                download.setStatus(4);
            }

            DownloadingModel.this.presenter.refreshView();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable throwable) {
            final DownloadRecord download = DownloadingModel.this.downloadMap.get(task.getId());
            if (download != null) {
                DownloadingModel.this.taskManager.getTask(download).setTask(task);
                // A FileDownloadHttpException whose getCode() returns 403 leaves the record unchanged and triggers no refresh.
                if (throwable instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException && ((com.liulishuo.filedownloader.exception.FileDownloadHttpException)throwable).getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    return;
                }

                // FileDownloadOutOfSpaceException sets status 5, shown as the no-space message. Anything else sets 3, shown as
                // the generic error text.
                if (throwable instanceof com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException) {
                    download.setStatus(5);
                } else {
                    download.setStatus(3);
                }

                // The refresh is called directly when already on the main thread and is posted
                // there otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    DownloadingModel.this.presenter.refreshView();
                } else {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            DownloadingModel.this.presenter.refreshView();
                        }
                    });
                }
            }

        }
    }
}
