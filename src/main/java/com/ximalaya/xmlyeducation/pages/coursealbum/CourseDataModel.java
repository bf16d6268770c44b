/*
 * Holds the course id given at construction and the last course stored through setCourse, and
 * builds the course-detail request from that id. The stored course stays null until a presenter
 * calls setCourse after a successful load.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;

import io.reactivex.Observable;

public class CourseDataModel implements CourseAlbumContract.CourseModel {

    private long courseId;
    private CourseBean course;

    public CourseDataModel(long courseId) {
        this.courseId = courseId;
    }

    @Override
    public CourseBean getCourse() {
        return course;
    }

    @Nullable
    @Override
    public Observable<ResponseWrapper<CourseDetailBean>> requestCourseDetail() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        // When ApiClient has no instance the method returns null, which callers check for before
        // subscribing.
        if (apiClient != null) {
            return apiClient.getServerApi().getCourseDetail(courseId);
        }
        return null;
    }

    @Override
    public void setCourse(CourseBean course) {
        this.course = course;
    }

    /**
     * The body is empty, so the model keeps no reference to its presenter.
     */
    @Override
    public void setPresenter(CourseAlbumContract.CoursePresenter presenter) {

    }
}
