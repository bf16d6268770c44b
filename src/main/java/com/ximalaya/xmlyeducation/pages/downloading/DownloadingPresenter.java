/*
 * Forwards list actions from the view to the model and turns model callbacks into view refreshes.
 * Each start, pause or delete calls the model and then refreshView, which does nothing once
 * getView returns null.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.List;

public class DownloadingPresenter extends BasePresenter<DownloadingContract.ViewContract, DownloadingContract.ModelContract> implements DownloadingContract.PresenterContract {
    public DownloadingPresenter(DownloadingContract.ViewContract view, DownloadingContract.ModelContract model) {
        super(view, model);
    }

    @Override
    public void destroy() {
        // Here destroy reloads the list; the fragment calls it from onViewCreated to fill the
        // screen.
        this.loadDownloads();
    }

    @Override
    public void startDownloads(List<DownloadRecord> downloads) {
        this.getModel().startDownloads(downloads);
        this.refreshView();
    }

    @Override
    public void pauseDownloads(List<DownloadRecord> downloads) {
        this.getModel().pauseDownloads(downloads);
        this.refreshView();
    }

    @Override
    public void deleteDownloads(List<DownloadRecord> downloads) {
        this.getModel().deleteDownloads(downloads);
        this.refreshView();
    }

    public void loadDownloads() {
        List downloads = this.getModel().queryDownloads();
        DownloadingContract.ViewContract view = this.getView();
        if (view != null) {
            // An empty or null result shows the empty layout. showDownloadings is still called
            // afterwards, which sets the pause-all tag that the view relies on.
            if (downloads == null || downloads.size() == 0) {
                view.showStatus(1001, -1, "", null);
            }

            view.showDownloadings(downloads);
        }

    }

    @Override
    public void refreshView() {
        DownloadingContract.ViewContract view = this.getView();
        if (view != null) {
            view.refreshDownloads();
        }

    }
}
