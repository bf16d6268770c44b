/*
 * Pairs the study-class screen with its presenter: the presenter opens or deletes a class, and the
 * view shows the list, one sub-class, or an empty state.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.presenter;

import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassEntity;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassSubEntity;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

public interface StudyClassContract {
    interface Presenter extends PresenterLifecycle {
        /**
         * index selects an entry from data.firstLearningStages.
         */
        void openSubClass(StudyClassEntity data, int index);

        void deleteStudyClass(int class_id);
    }

    interface View extends StatusView<Presenter> {
        void showStudyClasses(StudyClassEntity data);

        void showSubClass(StudyClassSubEntity studyClassSubEntity);

        void showEmpty();
    }
}
