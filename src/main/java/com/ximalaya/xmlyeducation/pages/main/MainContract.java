/*
 * Pairs the main activity with its presenter. The presenter selects tabs, runs its one-time start
 * work with the activity and detaches, and the view takes account-change results and performs the
 * actual tab switch.
 */
package com.ximalaya.xmlyeducation.pages.main;

import android.support.v7.app.AppCompatActivity;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.config.ChangeType;

public interface MainContract {

    interface Presenter extends PresenterLifecycle {
        void selectTab(int index);

        void detach();

        void init(AppCompatActivity appCompatActivity);
    }

    interface View extends StatusView<Presenter> {

        void setAccountState(ChangeType changeType);

        void selectTab(int position);
    }

}
