/*
 * Declares the discover screen's two roles: a presenter that loads data for a learning stage and
 * can be detached, and a view that shows search hints and class tabs.
 */
package com.ximalaya.xmlyeducation.pages.discover;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabItem;

import java.util.ArrayList;

public class DiscoverContract {
    interface View extends StatusView<Presenter> {
        void showSearchHints(ArrayList<String> hintWords);
        void showClassesTabs(ArrayList<ClassesTabItem> tabItems);
    }

    interface Presenter extends PresenterLifecycle {
        void loadData(int stageID);

        void detach();
    }
}
