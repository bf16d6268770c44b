/*
 * Defines the presenter and view pair for the recommend page. The presenter adds nothing beyond
 * its lifecycle hooks, and the view receives one show call per content module plus loading and
 * completion signals.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseListBean;
import com.ximalaya.xmlyeducation.bean.module.book.ListBookModule;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.xmlyeducation.bean.module.course.ListCourseModule;
import com.ximalaya.xmlyeducation.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.xmlyeducation.bean.module.special.RecBean;

public interface RecommendContract {

    interface Presenter extends PresenterLifecycle {

    }

    interface View extends StatusView<Presenter> {

        /**
         * Integer content-type code that this view reports.
         */
        int getContentType();

        /**
         * 显示轮播图
         */
        void showSlides(ListSlidesBean b);

        /**
         * 显示广告条
         */
        void showAdvertise(AdvertiseListBean b);

        /**
         * 显示书籍模块
         */
        void showBookModule(ListBookModule b);

        /**
         * 显示推荐模块
         */
        void showRecommend(RecBean b);

        /**
         * 显示课程模块
         */
        void showCourseModule(ListCourseModule b);

        /**
         * 显示班级模块
         */
        void showClassModule(ClassModuleBaseBean b);

        /**
         * 显示免费课程模块
         */
        void showFreeCourseModule(FreeCourseModuleBean b);

        /**
         * Toggles the loading indicator: true shows it and false hides it.
         */
        void showLoading(boolean show);

        /**
         * Completion callback, separate from the per-module show calls.
         */
        void onDataLoaded();
    }
}
