/*
 * Pairs the classes screen view, which shows a class list and loading state and inherits status
 * handling, with a presenter adding nothing beyond PresenterLifecycle.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.activity;

import com.ximalaya.xmlyeducation.bean.classes.ListClassBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

/**
 * Contract of classes
 */

public interface ClassesContract {
   interface ClassesView extends StatusView<ClassesPresenter> {
      void showClasses(ListClassBean bean);
      void setLoading(boolean pullUp);
   }

   interface ClassesPresenter extends PresenterLifecycle {
      // DO NOTHING
   }
}
