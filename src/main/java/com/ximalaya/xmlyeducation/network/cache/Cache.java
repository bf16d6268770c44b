/*
 * A cache entry for one network call, tagged with a user id and an enterprise id, that stores an
 * OkHttp request and a Retrofit response as Gson JSON strings. The constructors serialize through
 * Helper, and getRequest and getResponse parse the strings back. getResponse needs a
 * caller-supplied Type because T is erased at runtime. One Gson, built lazily and shared by every
 * instance, does all of the conversion. It skips ResponseBody in both directions and skips Request
 * tags only when reading.
 */
package com.ximalaya.xmlyeducation.network.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;

import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 网络缓存数据类
 */
public class Cache<T> {

    /**
     * Stays null until setId is called, because no constructor assigns it.
     */
    @Nullable
    private Long id = null;

    @Nullable
    private Long userId = null;        //用户id

    @Nullable
    private Long enterpriseId = null;  //企业id

    @Nullable
    private String reqJsonStr = null;  //请求json字符串

    @Nullable
    private String resJsonStr = null;  //响应json字符串

    public Cache() {
    }

    public Cache(@NonNull Long userId, @NonNull Long enterpriseId, @NonNull String reqJsonStr,
                 @NonNull String resJsonStr) {
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.reqJsonStr = reqJsonStr;
        this.resJsonStr = resJsonStr;
    }

    public Cache(@NonNull Long userId, @NonNull Long enterpriseId, @NonNull Request request, @NonNull Response response) {
        // Helper returns null when Gson throws, so requireNonNull turns a failed serialization
        // into a NullPointerException here instead of producing an entry with no JSON.
        this(userId, enterpriseId, Objects.requireNonNull(Helper.getRequestJsonStr(request)), Objects.requireNonNull(Helper.getResponseJsonStr(response)));
    }

    public Cache(@NonNull Response response, @NonNull UserInfo userInfo) {
        // Stores the request carried by the raw OkHttp response, together with the user id and
        // enterprise id taken from userInfo.
        this(Long.valueOf(userInfo.uid), Long.valueOf(userInfo.enterpriseId), response.raw().request(), response);
    }

    //获取Request对象
    @Nullable
    public Request getRequest() {
        // Returns null when no JSON is stored, and also when parsing fails, since the catch below
        // only prints the error.
        if (reqJsonStr == null) return null;
        Request request = null;
        try {
            request = Helper.getGsonObject().fromJson(reqJsonStr, Request.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return request;
    }

    //获取Response对象
    @Nullable
    public Response<T> getResponse(Type type) {
        if (resJsonStr == null) return null;
        Response<T> response = null;
        try {
            // The first pass reads the body into Gson's generic tree, for example a LinkedTreeMap
            // for a JSON object, because T is erased. The body is then written back to JSON and
            // parsed again with type. For example, {"uid":5} becomes a map and then an instance of
            // the bean class named by type.
            Response<T>  tempResponse = Helper.getGsonObject().fromJson(resJsonStr,Response.class);
            T actualResponse =
                    Helper.getGsonObject().fromJson(Helper.getGsonObject().toJson(tempResponse.body()), type);
            // Retrofit throws IllegalArgumentException if the raw response is not a 2xx. That
            // exception is not a JsonParseException, so it propagates to the caller.
            response = Response.success(actualResponse, tempResponse.raw());
        } catch (JsonParseException e) {
            // Only JSON parse errors are caught here, and in that case response stays null.
            e.printStackTrace();
        }
        return response;
    }


    @Nullable
    public Long getId() {
        return id;
    }

    public void setId(@Nullable Long id) {
        this.id = id;
    }

    @Nullable
    public String getReqJsonStr() {
        return reqJsonStr;
    }

    public void setReqJsonStr(@Nullable String reqJsonStr) {
        this.reqJsonStr = reqJsonStr;
    }

    @Nullable
    public String getResJsonStr() {
        return resJsonStr;
    }

    public void setResJsonStr(@Nullable String resJsonStr) {
        this.resJsonStr = resJsonStr;
    }

    @Nullable
    public Long getUserId() {
        return userId;
    }

    public void setUserId(@Nullable Long userId) {
        this.userId = userId;
    }

    @Nullable
    public Long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(@Nullable Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }


    /**
     * Holds the shared Gson and the serialize helpers that the constructors use.
     */
    private static class Helper {

        @Nullable
        private static Gson gson = null;

        @NonNull
        private static Gson getGsonObject() {
            // The Gson is built lazily. The second null check inside the lock stops two threads
            // from each building one.
            if (gson == null)
                synchronized (Cache.class) {
                    if (gson == null) {
                        ExclusionStrategy myExclusionStrategy = new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // Every field is kept. Only whole ResponseBody values are dropped,
                                // so a response that is read back has no body stream and its data
                                // lives in the Retrofit body field.
                                return false;
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return ResponseBody.class == clazz;
                            }
                        };
                        // Retrofit tags each request with its Invocation in a map keyed by Class,
                        // which Gson can't rebuild: a stored request is read back without its
                        // tags (they are still written, so the stored request matches lookups).
                        ExclusionStrategy requestTags = new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                return f.getDeclaringClass() == Request.class && "tags".equals(f.getName());
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        };
                        // Serialization applies only the ResponseBody rule, so request tags are
                        // still written to the JSON.
                        gson = new GsonBuilder()
                                .addDeserializationExclusionStrategy(myExclusionStrategy)
                                .addDeserializationExclusionStrategy(requestTags)
                                .addSerializationExclusionStrategy(myExclusionStrategy)
                                .create();
                    }
                }
            return gson;
        }

        @Nullable
        private static String getRequestJsonStr(@NonNull Request request) {
            return getGsonString(request);
        }


        @Nullable
        private static String getResponseJsonStr(@NonNull Response response) {
            return getGsonString(response);
        }

        @Nullable
        private static String getGsonString(@NonNull Object o) {
            String jsonStr = null;
            try {
                // Passing o.getClass() writes the fields of the runtime class. Any exception is
                // printed and becomes a null return.
                jsonStr = Helper.getGsonObject().toJson(o, o.getClass());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonStr;
        }
    }
}
