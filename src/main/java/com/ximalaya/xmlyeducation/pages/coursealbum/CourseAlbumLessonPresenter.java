/*
 * Loads a course's lesson list page by page from the server API, parses each response into chapter
 * and lesson rows for the lesson list view, and opens or plays a chosen lesson. loadFirstPage and
 * loadPage both call fetchLessonList and then parseLessonFeed, which fills the shared lessons
 * list: a successful first page resets it and later pages add to it. openLesson and playLesson
 * look the chosen item up in that list, so they only act after a page containing lessons has been
 * parsed. destroy, refreshLessons and the retry button on the error status all reload from offset
 * 0.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.RankLessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.AccountHelper;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAlbumLessonPresenter implements CourseAlbumContract.LessonPresenter {

    // 从列表数据中解析出的课时
    private List<LessonBean> lessons;

    private CourseAlbumContract.LessonListView view;
    /**
     * Used only by getLocalLessons to read stored download records.
     */
    private DownloadQueue downloadService;

    /**
     * Attaches itself to the view before any load can start. The download service is looked up
     * from the application under the "download" key and must be a DownloadQueue, or the cast
     * fails.
     */
    public CourseAlbumLessonPresenter(
            CourseAlbumContract.LessonListView lessonListView) {
        this.view = lessonListView;
        this.view.attach(this);

        downloadService = (DownloadQueue) MainApplication
                .getInstance().getService("download");
    }

    /**
     * Shows the full loading state and reloads the first page; the retry listener set in
     * loadFirstPage's error handler calls this method.
     */
    @Override
    public void destroy() {
        view.showLoading();
        loadFirstPage();

    }

    /**
     * Returns null when no ApiClient instance exists, and callers then start no request. The
     * fourth request argument is whatever view.initEmptyView() returns.
     */
    @Nullable
    public Observable<JsonObject> fetchLessonList(long courseId, int offset, int pageSize) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().listCoursesItems(courseId, offset, pageSize, view.initEmptyView());
        }
        return null;
    }

    /**
     * Does not clear lessons, so the lessons parsed here are added after those already held, and
     * indexes used by openLesson keep counting from the first page.
     */
    @Override
    public void loadPage(int start, int size) {
        Observable<JsonObject> observable = fetchLessonList(view.getCourseId(), start, size);
        if (observable != null) {
            // The request runs on the io scheduler and both consumers run on the main thread,
            // because they touch the view.
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(JsonObject jsonObject)
                                           throws Exception {
                                       handleResponse(jsonObject);
                                   }

                                   // A missing ret reads as -1, and any nonzero code is thrown as
                                   // a ServiceException; RxJava passes an exception thrown from
                                   // this consumer to the error consumer below, which then appends
                                   // null instead of a page.
                                   public void handleResponse(JsonObject jsonObject) throws Exception {
                                       String json = jsonObject.toString();
                                       if (TextUtils.isEmpty(json)) {
                                           throw ServiceException.fromCode(-1);
                                       }
                                       try {
                                           JSONObject object = new JSONObject(json);
                                           int responseCode = object.optInt("ret", -1);
                                           if (responseCode != 0) {
                                               throw ServiceException.fromCode(responseCode);
                                           }
                                           // parseLessonFeed returns null when the data object is
                                           // missing, and that null reaches the view unchanged.
                                           ListLessonFeedDataBean model = parseLessonFeed(object);
                                           view.appendLessonList(model);
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                           throw ServiceException.fromCode(-1);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable)
                                           throws Exception {
                                       handleError(throwable);
                                   }

                                   // Network failures, nonzero ret and bad JSON all end here; the
                                   // view only receives a null page and the throwable is dropped.
                                   public void handleError(Throwable throwable) throws Exception {
                                       view.appendLessonList(null);
                                   }
                               }
                    );
        }
    }


    @Override
    public List<DownloadRecord> getLocalLessons(long courseId) {
        // Only finished downloads (status 4) of the course.
        return downloadService.queryRecordsByStatus(courseId, 4);
    }

    /**
     * Needs a course on the view and at least one parsed lesson, otherwise only a toast is shown.
     * An item equal to none of the held lessons gives index -1 and falls back to the first lesson.
     */
    public void openLesson(LessonBean item) {
        CourseBean course = view.getCourse();
        if (course != null
                && lessons != null && lessons.size() > 0) {
            int index = lessons.indexOf(item);
            // When getLessonCount returns 20002, the lesson is shown inside the view after an
            // access check; for any other value the whole lessons list goes to the player with a
            // start index. The view must be a Fragment for the casts below.
            if (view.getLessonCount() == 20002) {
                // If access is refused, the method returns without any further feedback from here.
                if (!AccountHelper.canAccessCourse(((Fragment) view).getActivity(), course)) {
                    return;
                }
                LessonBean lesson;
                if (index < 0) {
                    lesson = lessons.get(0);
                } else {
                    lesson = lessons.get(index);
                }
                view.showLesson(lesson);
            } else {
                // Example: lessons holds three entries and item is the second, so playback starts
                // at index 1; an unknown item starts at 0.
                PlayerUtils.startLessonPlay(((Fragment) view)
                        .getActivity(), null, course, lessons, index < 0 ? 0 : index);
            }
        } else {
            ToastUtils.showToast(MainApplication.getInstance(), "应用内部错误，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * With count 20002 this reuses openLesson, including its access check and toast. Otherwise it
     * opens the audio detail screen through an ACTION_VIEW intent, and does nothing at all when
     * the course or lessons are missing.
     */
    @Override
    public void playLesson(final LessonBean bundle) {
        if (view.getLessonCount() == 20002) {
            this.openLesson(bundle);
        } else {
            CourseBean course = view.getCourse();
            if (course != null && lessons != null && lessons.size() > 0) {
                int index = lessons.indexOf(bundle);
                LessonBean lesson;
                if (index < 0) {
                    lesson = lessons.get(0);
                } else {
                    lesson = lessons.get(index);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", AudioPlayContract.TYPE_LESSON);
                intent.putExtra("courseId", lesson.courseId);
                intent.putExtra("lessonId", lesson.lessonId);
                // Falls back to 0 when the item is absent, matching courseId and lessonId, which
                // then come from the first lesson.
                intent.putExtra("lessonPosition", index < 0 ? 0 : index);
                view.openIntent(intent);
            }
        }
    }

    /**
     * Same reload as destroy, but shown with a progress dialog, which loadFirstPage dismisses on
     * both success and error.
     */
    @Override
    public void refreshLessons() {
        view.showProgressDialog();
        loadFirstPage();
    }

    /**
     * Shows the course header at once, then requests offset 0 with page size 20.
     */
    private void loadFirstPage() {
        view.showCourse(view.getCourse());
        Observable<JsonObject> observable = fetchLessonList(view.getCourseId(), 0, 20);
        if (observable != null) {
            // observeOn comes before subscribeOn here, but subscribeOn applies to the whole chain
            // wherever it sits, so the request still runs on io and the consumers run on the main
            // thread.
            observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(@Nullable JsonObject jsonObject)
                                           throws Exception {
                                       handleResponse(jsonObject);
                                   }

                                   public void handleResponse(@Nullable JsonObject jsonObject) throws Exception {
                                       String json = jsonObject.toString();
                                       if (TextUtils.isEmpty(json)) {
                                           throw ServiceException.fromCode(-1);
                                       }

                                       try {
                                           // Dismissed before the ret check, so a failing ret or
                                           // bad JSON still closes the dialog before the error
                                           // consumer runs.
                                           view.dismissProgressDialog();
                                           JSONObject object = new JSONObject(json);
                                           int responseCode = object.optInt("ret", -1);
                                           if (responseCode != 0) {
                                               throw ServiceException.fromCode(responseCode);
                                           }
                                           // Cleared only once ret is 0, so a failed reload keeps
                                           // the previous lessons; the parse below then starts a
                                           // new list from this page.
                                           lessons = null;
                                           ListLessonFeedDataBean model = parseLessonFeed(object);
                                           // An empty first page, or a null model from a missing
                                           // data object, shows status 15 instead of the list.
                                           if (model != null && model.dataList.size() >= 1) {
                                               view.showLessonList(model);
                                               view.clearStatus();
                                           } else {
                                               view.showStatus(15, -1, null, null);
                                           }
                                       } catch (JSONException e) {
                                           throw ServiceException.fromCode(-1);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable)
                                           throws Exception {
                                       handleError(throwable);
                                   }

                                   // Status 21 carries a retry listener that calls destroy, which
                                   // reloads from the first page.
                                   public void handleError(Throwable throwable) throws Exception {
                                       throwable.printStackTrace();
                                       view.dismissProgressDialog();
                                       view.showStatus(21, -1, null,
                                               new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       destroy();
                                                   }
                                               });
                                   }
                               }
                    );
        }
    }

    /**
     * Builds a ListLessonFeedDataBean whose dataList mixes ChapterBean and RankLessonBean rows in
     * server order. Returns null only when an exception escapes, for example when the data object
     * is missing.
     */
    @Nullable
    private ListLessonFeedDataBean parseLessonFeed(JSONObject object) {
        ListLessonFeedDataBean lessonListModel = null;
        try {
            JSONObject dataObject = object.optJSONObject("data");
            // optInt gives 0 when totalCount is absent.
            int totalCount = dataObject.optInt("totalCount");

            JSONArray dataList = dataObject.optJSONArray("dataList");
            List list = new ArrayList<>();
            // With no entries, the result has an empty dataList and lessons is not touched, so a
            // first page without entries leaves lessons null.
            if (dataList != null && dataList.length() > 0) {
                Gson gson = JsonParsing.INSTANCE.getGsonInstance();
                Object lesson = null;
                // Lessons accumulate across every parsed page; loading the first page clears the
                // list first. Entries added before an
                // exception stay in the list even though null is returned.
                if (lessons == null) {
                    lessons = new ArrayList<>();
                }
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject itemObject = dataList.getJSONObject(i);
                    if (itemObject != null) {
                        int type = itemObject.optInt("type", -1);
                        JSONObject menuObject = itemObject.optJSONObject("item");
                        lesson = null;
                        // An entry without a type or an item stops the loop, so every later entry
                        // on the page is skipped as well, not only this one.
                        if (type == -1 || menuObject == null) {
                            break;
                        }
                        // 3: 课时，4: 章节
                        switch (type) {
                            // Type 3 rows go into both the page's dataList and lessons, and type 4
                            // rows go only into dataList. Example: entries typed 3, 4, 3 give a
                            // dataList of three rows and two new lessons, so a lesson's index in
                            // lessons is not its row position.
                            case 3:
                                // A Gson failure here or in the chapter case skips only this row;
                                // other types leave lesson null and are skipped too.
                                try {
                                    lesson = gson.fromJson(menuObject.toString(), RankLessonBean.class);
                                    if (lesson != null) {
                                        lessons.add((RankLessonBean) lesson);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                try {
                                    lesson = gson.fromJson(menuObject.toString(), ChapterBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        if (lesson != null) {
                            list.add(lesson);
                        }
                    }
                }
            }
            // Built even when no entries were parsed, so only an exception makes this method
            // return null.
            lessonListModel = new ListLessonFeedDataBean();
            lessonListModel.totalCount = totalCount;
            lessonListModel.dataList = list;
            return lessonListModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lessonListModel;
    }
}
