/*
 * Holds the paging parameters and the last loaded course, and turns the parameters into a
 * live-lesson list request. setRequestParams must run before fetchCourse; otherwise the request
 * uses zero for page, size and id.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.activity;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.Observable;

public class LiveCourseModelImpl implements LiveCourseContract.LiveCourseModel {

    private long courseId;
    private int pageIndex;
    private int pageSize;
    private LiveListBean course;

    @Override
    public void setCourse(LiveListBean course) {
        this.course = course;
    }

    @Override
    public void setRequestParams(int pageIndex, int pageRows, long courseId) {
        this.courseId = courseId;
        this.pageIndex = pageIndex;
        this.pageSize = pageRows;
    }

    @Override
    public void onStart(LiveCourseContract.LiveCoursePresenter presenter) {

    }

    @Override
    public Observable<JsonObject> fetchCourse() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().listLiveLessons(pageIndex, pageSize, courseId);
        }
        // Reached when no ApiClient instance exists; the presenter then makes no request.
        return null;
    }
}
