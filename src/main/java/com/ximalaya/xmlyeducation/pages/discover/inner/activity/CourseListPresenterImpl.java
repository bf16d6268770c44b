/*
 * Loads the courses of one category for its view: a first page through refresh() and later pages
 * through loadMore(). Both requests run on the io scheduler with callbacks on the Android main
 * thread. The first page lands in CourseListState and showCourses; later pages go straight to
 * appendCourses. destroy() shows the loading state and refreshes, and the retry status shown on
 * failure calls it again.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategory;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class CourseListPresenterImpl implements CourseListContract.CourseListPresenter {

  private CourseListContract.CourseListView view;
  private CourseListState state;

  public CourseListPresenterImpl(CourseListContract.CourseListView view, @NonNull InnerCourseCategory category) {
    this.view = view;
    this.state = new CourseListState();
    this.state.category = category;
  }

  @Override
  public void destroy() {
    view.showLoading();
    refresh();
  }

  @Override
  public void refresh() {
    state.clearCourses();
    loadCourses();
  }

  private void loadCourses() {
    // Without a category there is nothing to request, so the pull-to-refresh spinner and the
    // status are cleared instead of being left on screen.
    if ( state.category == null ) {
      view.setRefreshing(false);
      view.hideStatus();
      return;
    }

    // The first page is always offset 0 with 10 items, the same size the fragment later asks for
    // on each further page.
    final Observable<TypeWrapper<ListCourseBean>> source = fetchCourses(state.category.getTagId(), 0, 10);
    if ( source == null ) {
      return;
    }

    source.observeOn(AndroidSchedulers.mainThread(), true)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
          @Override public void accept(TypeWrapper<ListCourseBean> bean) throws Exception {
            final ListCourseBean courses = bean.getTypedValue();
            // An empty or missing list leaves the view's current items in place; only a non-empty
            // page replaces courseList and is shown.
            if ( courses == null || courses.data == null || courses.data.dataList == null || courses.data.dataList.size() <= 0) {
            } else {
              state.courseList = courses;
              view.showCourses(courses.data);
            }
            view.hideStatus();
            view.setRefreshing(false);

            // The empty-category status is shown only when the server reports totalCount 0, and
            // only after hideStatus, so it is not cleared straight away.
            if ( courses != null && courses.data != null && courses.data.totalCount == 0 ) {
              view.showStatus(18, -1, "该分类暂无课程", null);
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();

            // When isCacheSuccess() is true the error is ignored, so data already delivered stays
            // shown.
            if ( throwable instanceof CachedExceptionWrapper ) {
              final CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
              if ( wrapper.isCacheSuccess() ) {
                return;
              }
            }
            state.courseList = null;
            view.showCourses(null);
            view.hideStatus();
            view.setRefreshing(false);
            view.showStatus(10, -1, null, new View.OnClickListener() {
              @Override public void onClick(View v) {
                view.clearStatus();
                destroy();
              }
            });
          }
        });
  }

  @Nullable
  private Observable<TypeWrapper<ListCourseBean>> fetchCourses(long tagId, int offset, int limit) {
    // The enterprise id is -1 for a signed-out user; offset and limit come from loadCourses.
    return ApiClient.Companion.getInstance().getServerApi().listCorpCourses(getEnterpriseId(), tagId, 1, offset, 1, limit);
  }

  /**
   * Reads the account service from the application; only a logged-in account supplies its user's
   * enterpriseId, otherwise -1 is returned.
   */
  private int getEnterpriseId() {
    int enterpriseId = -1;
    final LoginController loginController =
        (LoginController) MainApplication.getInstance().getService("account");
    if (loginController.isLogin()) {
      enterpriseId =
          ((Account) loginController.getAccount()).getUserInfo().enterpriseId;
    }
    return enterpriseId;
  }

  @Override public void loadMore(int offset, int count) {
    if ( state.category == null ) return;

    // Later pages use a separate listing call keyed by offset, count and tag id, without the
    // enterprise id.
    final Observable<TypeWrapper<ListCourseBean>> source = fetchMoreCourses(offset, count, state.category.getTagId());
    if ( source == null ) {
      return;
    }

    source
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread(), true)
        .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
          @Override public void accept(TypeWrapper<ListCourseBean> bean) throws Exception {
            // A cached copy of a later page is not appended, so its courses do not show twice
            // once the server's copy arrives.
            if (offset > 0 && bean.isCache()) {
              view.appendCourses(null);
              return;
            }
            // Server responses and cached first pages (offset 0) are appended as received.
            final ListCourseBean more = bean.getTypedValue();
            view.appendCourses(more.data);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();

            if ( throwable instanceof CachedExceptionWrapper ) {
              final CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
              if ( wrapper.isCacheSuccess() ) {
                return;
              }
            }


            // Any other failure passes null, which the fragment shows as the end of the list.
            view.appendCourses(null);
          }
        });
  }

  @Nullable
  private Observable<TypeWrapper<ListCourseBean>> fetchMoreCourses(int offset, int count, long tagId) {
    final ApiClient apiClient = ApiClient.Companion.getInstance();
    if ( apiClient == null ) {
      return null;
    }
    // Returns null when no ApiClient instance exists, and loadMore then stops without any view
    // callback.
    return apiClient.getServerApi().listCourses(offset, count, tagId);
  }
}
