/*
 * Loads the live list of a course page by page from the server API and hands each parsed page to
 * the live category view. loadFirstPage fetches offset 0 with page size 10 and replaces the list,
 * while loadRange fetches a later window and appends it; both call fetchLiveList and then
 * parseLiveList. The presenter keeps no parsed data, so each response goes straight to the view.
 * destroy, loadLiveList and the retry button on the error status all restart at the first page.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.Chapter.ChapterBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListCategory;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListPresenter implements CourseAlbumContract.LiveCategoryPresenter {

    private CourseAlbumContract.LiveCategoryView view;

    /**
     * Attaches itself to the view before any load can start.
     */
    public LiveListPresenter(
            CourseAlbumContract.LiveCategoryView liveCategoryView) {
        this.view = liveCategoryView;
        this.view.attach(this);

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
     * Same reload as destroy, but shown with a progress dialog, which loadFirstPage dismisses on
     * both success and failure.
     */
    @Override
    public void loadLiveList() {
        view.showProgressDialog();
        loadFirstPage();
    }

    /**
     * Delegates unchanged to loadRange.
     */
    @Override
    public void loadPage(int start, int size) {
        loadRange(start, size);
    }

    /**
     * Fetches offset 0 with page size 10 and replaces the view's list, shown with no indicator of
     * its own.
     */
    public void loadFirstPage() {
        Observable<JsonObject> observable = fetchLiveList(view.getCourseId(), 0, 10);
        if (observable != null) {
            // subscribeOn applies to the whole chain wherever it sits, so the request runs on io
            // and the consumers run on the main thread despite this order.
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
                                           // Dismissed before parsing, so the dialog also closes
                                           // when ret or the JSON fails and the error consumer
                                           // takes over.
                                           view.dismissProgressDialog();
                                           JSONObject object = new JSONObject(json);
                                           // A missing ret reads as -1; any nonzero code is thrown
                                           // as a ServiceException, which RxJava passes to the
                                           // error consumer just like a network failure.
                                           int responseCode = object.optInt("ret", -1);
                                           if (responseCode != 0) {
                                               throw ServiceException.fromCode(responseCode);
                                           }
                                           LiveListBean model = parseLiveList(object);
                                           // An empty page, or null from parseLiveList, shows
                                           // status 15 rather than an empty list.
                                           if (model != null && model.dataList.size() >= 1) {
                                               view.showLiveList(model);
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
                                   public void accept(Throwable e)
                                           throws Exception {
                                       handleError(e);
                                   }

                                   public void handleError(Throwable throwable) throws Exception {
                                       throwable.printStackTrace();
                                       view.dismissProgressDialog();
                                       // Status 21 carries a retry listener that calls destroy,
                                       // which restarts at the first page.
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
     * Shows no progress dialog and appends the fetched window to what the view already holds.
     */
    public void loadRange(int start, int size) {
        Observable<JsonObject> observable = fetchLiveList(view.getCourseId(), start, size);
        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(JsonObject jsonObject)
                                           throws Exception {
                                       handleResponse(jsonObject);
                                   }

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
                                           LiveListBean model = parseLiveList(object);
                                           // Null means parsing threw, for example on a missing
                                           // data object; the view gets status 15 and nothing is
                                           // appended, while an empty but parsed page is still
                                           // appended.
                                           if (model == null) {
                                               view.showStatus(15, -1, null, null);
                                               return;
                                           }
                                           view.appendLiveList(model);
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

                                   // Network failures, nonzero ret and bad JSON all end here and
                                   // reach the view only as a null page.
                                   public void handleError(Throwable throwable) throws Exception {
                                       view.appendLiveList(null);
                                   }
                               }
                    );
        }

    }

    /**
     * Returns null when no ApiClient instance exists, and callers then start no request. It calls
     * the same listCoursesItems endpoint as the lesson list, with the view's order type as the
     * fourth argument.
     */
    @Nullable
    public Observable<JsonObject> fetchLiveList(long courseId, int offset, int pageSize) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().listCoursesItems(courseId, offset, pageSize, view.getOrderType());
        }
        return null;
    }

    /**
     * Builds a LiveListBean whose dataList holds LiveListCategory and ChapterBean rows in server
     * order. It returns null only when an exception escapes, such as a missing data object; an
     * empty or absent dataList gives an empty bean.
     */
    @Nullable
    private LiveListBean parseLiveList(JSONObject rootObject) {
        LiveListBean liveListBean = null;
        try {
            JSONObject dataObject = rootObject.optJSONObject("data");
            int totalCount = dataObject.optInt("totalCount");

            JSONArray dataList = dataObject.optJSONArray("dataList");

            List list = new ArrayList<>();
            if (dataList != null && dataList.length() > 0) {
                Gson gson = JsonParsing.INSTANCE.getGsonInstance();
                Object lesson = null;
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject itemObject = dataList.getJSONObject(i);
                    if (itemObject != null) {
                        int type = itemObject.optInt("type", -1);
                        JSONObject menuObject = itemObject.optJSONObject("item");
                        // A malformed entry ends the loop, dropping it and every entry after it on
                        // this page.
                        if (type == -1 || menuObject == null) {
                            break;
                        }

                        lesson = null;

                        // 3: 直播分类，4: 章节
                        switch (type) {
                            // Any other type leaves lesson null and the row is skipped; a Gson
                            // failure likewise skips only that row.
                            case 3:
                                try {
                                    lesson = gson.fromJson(menuObject.toString(), LiveListCategory.class);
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
            liveListBean = new LiveListBean();
            liveListBean.totalCount = totalCount;
            liveListBean.dataList = list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveListBean;
    }

}
