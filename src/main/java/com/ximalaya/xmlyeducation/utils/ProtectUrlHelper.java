package com.ximalaya.xmlyeducation.utils;

import com.ximalaya.xmlyeducation.bean.ProtectUrl.ProtectUrlBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.EducationApi;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.Response;

/**
 * Fetches the protected media address of a lesson or book from /pcs/play/...
 */
public class ProtectUrlHelper {

    /**
     * Blocking; param "type" names the kind (getBookAudioUrl, getLessonAudioUrl, getVideoUrl) and
     * is sent along with the rest. Returns null when the server refuses.
     */
    public static String fetchProtectUrl(long id, HashMap<String, Object> param) {
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            query.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        EducationApi api = ApiClient.Companion.getInstance().getServerApi();
        String type = query.get("type");
        Single<Response<ProtectUrlBean>> call;
        if ("getBookAudioUrl".equals(type)) {
            call = api.getBookAudioUrl(id, query);
        } else if ("getLessonAudioUrl".equals(type)) {
            call = api.getLessonAudioUrl(id, query);
        } else {
            call = api.getLessonVideoUrl(id, query);
        }
        ProtectUrlBean bean = call.blockingGet().body();
        if (bean == null || bean.ret != 0) {
            return null;
        }
        return bean.domain + bean.fileId;
    }
}
