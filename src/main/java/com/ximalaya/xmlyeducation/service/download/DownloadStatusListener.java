/*
 * Turns FileDownloader's abstract callbacks into optional hooks. Each callback forwards to the
 * on... hook of the same stage, with the same task and byte counts, except paused, which drops the
 * counts. warn has no hook.
 */
package com.ximalaya.xmlyeducation.service.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * FileDownloader listener whose callbacks all have empty defaults, so a screen overrides only
 * the on... steps it shows.
 */
public abstract class DownloadStatusListener extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onPending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        onStarted(task);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onProgress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        onCompleted(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // The byte counts reported on pause are not passed on; a subclass that needs them must
        // override paused itself.
        onPaused(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        onError(task, e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    protected void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    protected void onStarted(BaseDownloadTask task) {
    }

    protected void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    protected void onCompleted(BaseDownloadTask task) {
    }

    protected void onPaused(BaseDownloadTask task) {
    }

    protected void onError(BaseDownloadTask task, Throwable e) {
    }
}
