/*
 * Loads the class list for ClassesActivity. destroy() shows loading and requests the first 100
 * classes without courses. On success the response is stored in ClassListState, passed to the
 * view, and the status is cleared. On failure a status view appears whose click hides it and calls
 * destroy() again. With no ApiClient instance nothing is requested and the loading view stays.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.activity;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.classes.ListClassBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Classes presenter implementation
 */
public class ClassesPresenterImpl implements ClassesContract.ClassesPresenter {
   private ClassesContract.ClassesView view;
   private ClassListState model;

   public ClassesPresenterImpl(ClassesContract.ClassesView view) {
      this.view = view;
      model = new ClassListState();
   }

   @Override
   public void destroy() {
      view.showLoading();
      loadClasses();
   }

   private void loadClasses() {
      Single<ListClassBean> request = fetchClasses();
      if (request == null)
         return;
      request.subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<ListClassBean>() {
                 @Override
                 public void accept(ListClassBean classBean) throws Exception {
                    // Loading is turned off first in both outcomes, before the list or the error
                    // is shown.
                    view.setLoading(false);
                    model.classList = classBean;
                    view.showClasses(classBean);
                    view.clearStatus();
                 }
              }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                    view.setLoading(false);
                    view.showStatus(10, -1, null, new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          view.hideStatus();
                          // Retrying goes through destroy, so the loading view is shown again
                          // before the new request.
                          destroy();
                       }
                    });
                 }
              });
   }

   @Nullable
    private Single<ListClassBean> fetchClasses() {
       // Query values are sent as strings: offset "0", count "100", withCourses "0".
       Map<String, String> params = new HashMap<String, String>();
       params.put("offset", String.valueOf(0));
       params.put("count", String.valueOf(100));
       params.put("withCourses", String.valueOf(0));
       ApiClient api = ApiClient.Companion.getInstance();
       if (api == null)
          return null;
       return api.getServerApi().listClasses(params);
   }
}
