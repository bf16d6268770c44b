/*
 * Declares the live-course MVP contract: the presenter loads one page of a course, the model keeps
 * the request parameters and returns the raw JSON response as an Observable, and the view shows
 * the course or a cached-content notice alongside the status methods it inherits.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.activity;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;

import io.reactivex.Observable;

public interface LiveCourseContract {
  interface LiveCoursePresenter extends PresenterLifecycle{
    void loadCourse(int pageIndex, int pageRows, long courseId);
  }

  interface LiveCourseModel extends ModelObserver<LiveCoursePresenter>{
    void setCourse(LiveListBean course);
    void setRequestParams(int pageIndex, int pageRows, long courseId);
    Observable<JsonObject> fetchCourse();
  }

  interface LiveCourseView extends StatusView<LiveCoursePresenter>{
    void showCourse(LiveListBean course);
    void showCachedContent();
  }
}
