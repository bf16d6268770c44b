/*
 * Declares the three roles of the downloaded-course detail screen. The presenter loads and
 * refreshes, the view gets a course header plus lesson entries, and the model returns the course
 * through a callback and reloads its lessons. The fragment and the model each receive the
 * presenter through a setPresenter override.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;

import java.util.List;

public interface DetailContract {

    interface Presenter extends PresenterLifecycle{
        void loadData();
        void refresh();
    }

    interface View extends StatusView<Presenter>{
        /**
         * Either argument may be null; the fragment shows whichever parts are present, header
         * first.
         */
        void showCourse(@Nullable CourseDownloadRecord course, @Nullable List<RecordEntry> items);

    }

    interface Model extends ModelObserver<Presenter>{
        void loadCourse(ResultCallback<CourseDownloadRecord> callback);
        void refresh();
    }
}
