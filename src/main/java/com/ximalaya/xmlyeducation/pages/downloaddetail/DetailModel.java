/*
 * Supplies the detail screen with a downloaded course. loadCourse first asks the download service
 * for a local record and attaches course detail parsed from a stored download request. If there is
 * no local record, it requests the course detail from the API and builds a record from the
 * response. The locally found record is cached in a field so that refresh() can reload its lessons
 * from the download service. Results go to the caller's ResultCallback, not to the presenter
 * field.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.databases.LocalStorageResourceDao;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.util.HashMap;

public class DetailModel extends ApiRequester implements DetailContract.Model{
    /**
     * Set only by the local path of loadCourse. A record built from the network is not stored
     * here, so refresh() leaves that one alone.
     */
    private CourseDownloadRecord course;
    private long courseId;
    private DetailContract.Presenter presenter;
    private DownloadQueue downloadService;

    public DetailModel(long courseId){
        // Looked up once by name from the application's service registry and cast to
        // DownloadQueue.
        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
        this.courseId = courseId;
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadCourse(ResultCallback<CourseDownloadRecord> callback) {
        course = this.downloadService.getRecord(courseId);
        // Read before the null check, so this storage lookup runs even when the network path is
        // taken and its result is then dropped.
        CourseBean detail = getCourseDetail(IContentBean.MEDIA_AUDIO, courseId);
        if (course == null ) {
            encap(courseId, callback);

        }else{
            // The detail may be null when no download request was stored, and the header binder
            // then skips the lecturer fields.
            course.detail = detail;
            callback.onSuccess(course);
        }
    }

    @Override
    public void refresh() {
        if (course != null) {
            course.lessons = downloadService.getAllLessons(courseId);
        }
    }

    private CourseBean getCourseDetail(int mediaType, long courseId){
        // Looks up the stored download request by a key built from the course id, the course
        // content type and the media type, then parses its raw JSON with Gson into a CourseBean.
        DownloadRequest request = ((LocalStorageResourceDao) ((StorageProvider) MainApplication.getInstance()
                            .getService(ServiceKeys.storageKey)).getDao(DownloadRequest.class))
                            .load(DownloadRecordManager.buildKey(courseId, IContentBean.CONTENT_TYPE_COURSE, mediaType));
        if (request == null) {
            return null;
        }
        return JsonParsing.getGsonInstance().fromJson(request.getRawJson(), CourseBean.class);
    }

    private void encap(long id, final ResultCallback<CourseDownloadRecord> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseId", id);
        request("courseDetail", params, new ResultCallback<CourseDetailBean>() {
            @Override
            public void onSuccess(CourseDetailBean resp) {
                // A ret of 0 means success; any other ret is passed to the callback's onError
                // together with the message.
                if (resp.ret == 0) {
                    CourseBean data = resp.data;
                    CourseDownloadRecord mCourseDownloadRecord = new CourseDownloadRecord(data.courseId,data.title,data.intro,data.cover,
                                                                    data.latestUpdateTime, data.updateCount, data.totalCount);
                    // The whole response object is stored as detail, not the CourseBean inside it,
                    // which is why the header's instanceof CourseBean check fails for records
                    // built here.
                    mCourseDownloadRecord.detail = resp;
                    // Reads lessons using the courseId field, not the id parameter; the two are
                    // equal when called from loadCourse.
                    mCourseDownloadRecord.lessons = downloadService.getAllLessons(courseId);
                    callback.onSuccess(mCourseDownloadRecord);
                } else {
                    callback.onError(resp.ret, resp.msg);
                }
            }

            @Override
            public void onError(int reason, String msg) {
                callback.onError(reason, msg);
            }
        });
    }
}
