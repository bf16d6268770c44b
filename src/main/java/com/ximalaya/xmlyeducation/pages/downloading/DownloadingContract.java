/*
 * Declares the three roles of the downloading screen and how they call each other. The view
 * renders a record list, and the model queries records and drives their tasks. The presenter
 * forwards user actions to the model, and the model calls it back through refreshView when task
 * state changes.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.List;

public interface DownloadingContract {
    interface ViewContract extends StatusView<PresenterContract> {
        void showDownloadings(List<DownloadRecord> downloads);

        /**
         * Re-renders the records the view already holds, without running a new query.
         */
        void refreshDownloads();
    }

    interface ModelContract extends ModelObserver<PresenterContract> {
        List<DownloadRecord> queryDownloads();

        void startDownloads(List<DownloadRecord> downloads);

        void pauseDownloads(List<DownloadRecord> downloads);

        void deleteDownloads(List<DownloadRecord> downloads);
    }

    interface PresenterContract extends PresenterLifecycle {
        void startDownloads(List<DownloadRecord> downloads);

        void pauseDownloads(List<DownloadRecord> downloads);

        void deleteDownloads(List<DownloadRecord> downloads);

        void refreshView();
    }
}
