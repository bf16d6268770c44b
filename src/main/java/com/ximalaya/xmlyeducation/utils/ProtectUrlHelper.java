/*
 * Fetches a playable address for protected media from one of three server endpoints chosen by a
 * numeric type. It works either asynchronously, with the answer delivered to a callback, or by
 * blocking the calling thread. Both paths share request for choosing the endpoint and toUrl for
 * building the address, and both treat a missing body or a nonzero ret as refusal.
 */
package com.ximalaya.xmlyeducation.utils;

import com.ximalaya.xmlyeducation.bean.ProtectUrl.ProtectUrlBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.EducationApi;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Turns a lesson's or book's protected media into a playable url through the server's
 * /pcs/play/... paths: the url is the answer's domain followed by its fileId.
 * Type 1 is lesson video, 2 book audio and 3 lesson audio.
 */
public class ProtectUrlHelper {

    public static void requestProtectUrl(int type, long id, Map<String, String> params,
                                         final ResultCallback<String> callback) {
        // The call runs on the io scheduler, and both consumers run on the Android main thread.
        request(type, id, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ProtectUrlBean>>() {
                    @Override
                    public void accept(Response<ProtectUrlBean> response) throws Exception {
                        ProtectUrlBean body = response.body();
                        // Retrofit gives no body for an unsuccessful HTTP answer, so that case
                        // reports the HTTP code and message; a body with a nonzero ret reports the
                        // server's own code.
                        if (body == null) {
                            callback.onError(response.code(), response.message());
                        } else if (body.ret != 0) {
                            callback.onError(body.ret, body.msg);
                        } else {
                            callback.onSuccess(toUrl(body));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures are reported with code -1.
                        callback.onError(-1, throwable.getMessage());
                    }
                });
    }

    /**
     * Blocking form for the download thread; param "type" names the api (getBookAudioUrl,
     * getLessonAudioUrl, getVideoUrl). Returns null when the server refuses.
     */
    public static String fetchProtectUrl(long id, HashMap<String, Object> param) {
        // Every value becomes text through String.valueOf, so a null value is sent as the text
        // null; the type entry stays in the map and is sent too.
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        String typeName = params.get("type");
        // getBookAudioUrl gives 2 and getLessonAudioUrl gives 3; anything else, including
        // getVideoUrl or a missing type, gives 1.
        int type = "getBookAudioUrl".equals(typeName) ? 2 : "getLessonAudioUrl".equals(typeName) ? 3 : 1;
        // blockingGet holds the calling thread until the answer arrives, and it throws on a
        // network failure instead of returning null.
        Response<ProtectUrlBean> response = request(type, id, params).blockingGet();
        ProtectUrlBean body = response.body();
        if (body == null || body.ret != 0) {
            return null;
        }
        return toUrl(body);
    }

    /**
     * Any type other than 2 or 3 falls through to the video endpoint.
     */
    private static Single<Response<ProtectUrlBean>> request(int type, long id, Map<String, String> params) {
        EducationApi api = ApiClient.getInstance().getServerApi();
        if (type == 2) {
            return api.getBookAudioUrl(id, params);
        } else if (type == 3) {
            return api.getLessonAudioUrl(id, params);
        }
        return api.getLessonVideoUrl(id, params);
    }

    private static String toUrl(ProtectUrlBean bean) {
        // Plain concatenation with no separator added; a null part shows up as the text null.
        return bean.domain + bean.fileId;
    }
}
