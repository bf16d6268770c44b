/*
 * Loads learning stages and deletes a study-class binding through ApiClient, driving a
 * StudyClassContract.View with loading, content, empty and error states. Each request runs on the
 * RxJava io scheduler and delivers its result on the Android main thread, so every view call
 * happens on the UI thread. The view gets this presenter through setPresenter in the constructor.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.presenter;

import android.view.View;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassBean;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassEntity;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassSubEntity;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.functions.Consumer;

public class StudyClassPresenter implements StudyClassContract.Presenter {
    StudyClassContract.View view;

    /**
     * Registering with the view here lets the view call back into this presenter as soon as it is
     * constructed.
     */
    public StudyClassPresenter(StudyClassContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }
    @Override
    public void destroy() {
        loadStudyClasses();
    }

    public void loadStudyClasses() {

        // Loading is shown first; if getInstance returns null, no request is sent and nothing
        // clears that state.
        view.showLoading();
        ApiClient ins = ApiClient.Companion.getInstance();
        if (ins != null) {
            ins.getServerApi().getLearningStages()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StudyClassBean>() {
                        @Override
                        public void accept(StudyClassBean data) throws Exception {
                            onStudyClassesLoaded(data);
                        }

                        public void onStudyClassesLoaded(StudyClassBean data) throws Exception {
                            StudyClassEntity entity = data.data;
                            // The view is updated and the status cleared only when both the entity
                            // and its stage list are present; otherwise the loading state set
                            // above remains.
                            if (entity != null && entity.firstLearningStages != null) {
                                view.showStudyClasses(entity);
                                view.clearStatus();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable w) throws Exception {
                            onLoadError(w);
                        }

                        public void onLoadError(Throwable w) throws Exception {
                            view.clearStatus();
                            w.printStackTrace();
                            // Failure is reported with status 10 and msgType -1; the click
                            // listener passed here has an empty body, so tapping it does nothing.
                            view.showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void openSubClass(StudyClassEntity data, int index) {
        // index must be within firstLearningStages; an out-of-range index throws
        // IndexOutOfBoundsException, and a null data or list throws NullPointerException.
        StudyClassSubEntity subEntity = data.firstLearningStages.get(index);
        view.showSubClass(subEntity);

    }

    @Override
    public void deleteStudyClass(int class_id) {
        view.showLoading();
        ApiClient ins = ApiClient.Companion.getInstance();
        if (ins != null) {
            // The class id goes to bindLearningStagesUser; the same loading, io and main-thread
            // pattern as loadStudyClasses applies.
            ins.getServerApi().bindLearningStagesUser(class_id)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean data) throws Exception {
                            onDeleteSuccess(data);
                        }

                        public void onDeleteSuccess(BaseBean data) throws Exception {
                            // Only ret == 0 switches the view to empty and clears the status; any
                            // other ret leaves the loading state shown.
                            if (data.ret == 0) {
                                view.showEmpty();
                                view.clearStatus();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable w) throws Exception {
                            onDeleteError(w);
                        }

                        public void onDeleteError(Throwable w) throws Exception {
                            view.clearStatus();
                            w.printStackTrace();
                            view.showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                        }
                    });
        }
    }
}
