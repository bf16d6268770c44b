/*
 * Maps string keys to request templates and turns a template plus caller parameters into a
 * RequestSpec whose path is a full URL. The static block fills the shared requests map once when
 * the class loads. getRequest looks up a template, resolvePath and fillPath substitute or append
 * parameters according to the template's method code, and prependBaseUrl adds the NetworkManager
 * base URL last. The returned spec is a new object, so registered templates keep their
 * placeholders, while the caller's parameter map is passed in as defaultParams and may lose
 * entries on the way.
 */
package com.ximalaya.xmlyeducation.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.search.SearchConfigBean;
import com.ximalaya.xmlyeducation.bean.train.TrainDetailBean;
import com.ximalaya.xmlyeducation.bean.train.TrainListBean;
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainListBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.network.NetworkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestFactory {
    /**
     * Shared registry keyed by request name, filled only by the static block below; buildRequest
     * throws when it is empty.
     */
    static Map<String, RequestSpec> requests;

    static {
        if (requests == null) {
            requests = new HashMap<>();
        }

        //Config接口
        requests.put("configQuery", new RequestSpec("/api/config/v1/query",
                11, "", null, null));
        //删除云学习记录
        requests.put("deleteRecords", new RequestSpec("/api/playrecord/v1/delRecords?ids={id}&type={type}",
                11, "批量删除学习记录", null, BaseBean.class));
        //搜索接口
        requests.put("complexSearch", new RequestSpec("/api/search/v1/complexSearch?offset={offset}&count={count}&keyword={keyword}&type={type}",
                11, "", null, null));
        //搜索配置
        requests.put("searchConfig", new RequestSpec("/api/search/v1/config",
                11, "", null, SearchConfigBean.class));

        //设置密码
        requests.put("setPassword", new RequestSpec("/api/passport/v1/modifyPwd",
                10, "", null, BaseBean.class));
        // Method code 10 here, as for setPassword, so parameters that do not occur in the template
        // are left in the caller's map rather than appended as a query.
        requests.put("passwordLogin", new RequestSpec("/api/passport/v1/pwdLogin",
                10, "", null, UserInfoBean.class));

        //获取培训列表
        requests.put("train_list", new RequestSpec("/api/train/v1/listTrains?type={type}&withContents={withContents}&contentCount={contentCount}" +
                "&offset={offset}&count={count}", 11, "用户培训列表", null, TrainListBean.class));
        //获取培训列表(课程学习)
        requests.put("study_train_list", new RequestSpec("/api/train/v1/listTrains?type={type}&withContents={withContents}&contentCount={contentCount}" +
                "&offset={offset}&count={count}", 11, "用户学习培训列表", null, StudyTrainListBean.class));

        //最新消息列表
        requests.put("getLatestNotices",    new RequestSpec("/api/notice/v1/getLatestNotices?offset={offset}&count={count}",
                11, "", null, BaseBean.class));
        //新消息数量
        requests.put("getNewNoticeCount", new RequestSpec("/api/notice/v1/getNewNoticeCount",
                11, "", null, BaseBean.class));
        //标记通知已收到:
        requests.put("noticeAck",       new RequestSpec("/api/notice/v1/noticeAck",
                11, "通知服务端通知已收到", null, BaseBean.class));

        //标记通知已读:
        requests.put("markRead",       new RequestSpec("/api/notice/v1/markRead?noticeId={noticeId}",
                11, "标记通知已读", null, BaseBean.class));
        //找课免费列表
        requests.put("freeCourses",       new RequestSpec("/api/discover/v1/listFree?offset={offset}&count={count}",
                11, "所有的免费课程", null, BaseBean.class));
        //获取培训课程
        requests.put("getTrainList",       new RequestSpec("/api/train/v1/listContents?trainId={trainId}&offset={offset}&count={count}",
                11, "", null, null));
        //获取培训详表
        requests.put("/api/train/v1/detail",       new RequestSpec("/api/train/v1/detail?trainId={trainId}",
                11, "", null, TrainDetailBean.class));
        //课程详情
        requests.put("courseDetail",       new RequestSpec("/api/course/v1/courseDetail?courseId={courseId}",
                11, "", null, CourseDetailBean.class));

    }


    /**
     * Without parameters the spec's own defaultParams are used, and every registered template has
     * none, so placeholders such as {offset} stay unfilled in the returned path.
     */
    public static RequestSpec getRequest(String key) {
        return buildRequest(key, null);
    }

    public static RequestSpec getRequest(String key, Map<String, Object> params) {
        return buildRequest(key, params);
    }

    /**
     * Example: key courseDetail with {courseId=7} cuts the template at '?' to
     * /api/course/v1/courseDetail?, finds no placeholder there and appends courseId=7&, then the
     * base URL is put in front.
     */
    private static RequestSpec buildRequest(String key, Map<String, Object> params) {
        // An empty registry or an unknown key throws a RuntimeException instead of returning null.
        if (requests == null || requests.size() == 0) {
            throw new RuntimeException("should have data");
        }
        RequestSpec spec = requests.get(key);
        if (spec == null) {
            throw new RuntimeException("do not have this request");
        }

        //fix path
        String path = null;
        // Method 11 keeps every parameter and appends any that have no placeholder as a
        // URL-encoded query. Any other code (only 10 survives the constructor) appends nothing and
        // removes from params the keys found in the template.
        if (spec.method == 11) {
            path = spec.resolvePath(params, false);
        } else {
            path = spec.resolvePath(params, true);
        }

        // The params map becomes the built spec's defaultParams, so after method-10 resolution it
        // holds only keys whose text does not occur in the template.
        RequestSpec request = new RequestSpec(path, spec.method, spec.description, params, spec.responseClass);
        // The base URL is read each time a request is built, so a change to it affects only specs
        // built afterwards.
        request.prependBaseUrl(path);
        return request;
    }


    /**
     * Serves both as a stored template and as the built request; path holds either the raw
     * template or the resolved full URL, depending on which object it is.
     */
    public static class RequestSpec {
        public int method = 11;//请求类型
        @NonNull
        String description;//请求描述
        //默认参数
        @Nullable
        Map<String, Object> defaultParams;
        String path;//路径
        //返回类型
        @Nullable
        Class<?> responseClass = null;

        void prependBaseUrl(String path) {
            this.path = NetworkManager.Companion.getInstance().getBaseUrl() + path;
        }

        RequestSpec(String path, int method, @NonNull String description, @Nullable Map<String, Object> defaultParams,
                    @Nullable Class<?> responseClass) {
            super();
            this.path = path;
            // Any method code other than 10, including 0 or negative values, is stored as 11.
            this.method = method == 10 ? 10 : 11;
            this.description = description;
            this.defaultParams = defaultParams;
            if (responseClass != null) {
                this.responseClass = responseClass;
            }
        }

        /**
         *  解析路径
         * @param params 路径请求参数
         * @param clearOptionParams 是否移除路径中已出现的参数
         * @return
         */
        private String resolvePath(Map<String, Object> params, boolean clearOptionParams) {
            // Non-empty caller parameters replace the defaults entirely; the two maps are never
            // merged.
            if (params == null || params.size() <= 0) {
                return fillPath(this.path, defaultParams, clearOptionParams);
            }
            return fillPath(this.path, params, clearOptionParams);
        }

        public String getPath() {
            return path;
        }

        static final private char NEW_PATH = '?';
        /**
         * fill the params in the path; for a GET, params without a placeholder are appended as query, URL-encoded
         *
         * @param params 请求参数
         * @param clearOptionParams 是否移除路径中已出现的参数
         */
        private String fillPath(String path, Map<String, Object> params, boolean clearOptionParams) {
            // A path shorter than three characters, or no parameters, returns the template
            // untouched, braces included.
            if (path == null || path.length() < 3 || params == null || params.size() <= 0) {
                return path;
            }

            boolean hasOptionParam = false;
            String esacapePath = path;
            int idx = esacapePath.indexOf(NEW_PATH, 0);

            // Everything after the first '?' is cut off, so query placeholders are never
            // substituted in place; for method 11 their values come back through the append
            // branch. Only placeholders before '?' are replaced, and the registry has none there.
            if (idx > 0) {
                esacapePath = esacapePath.substring(0, idx + 1);
                hasOptionParam = true;
            }

            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            StringBuilder sb = new StringBuilder();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Entries with a null key or value are neither substituted nor appended.
                if (entry.getKey() != null && entry.getValue() != null) {
                    String optionalParam = "{" + entry.getKey() + "}";
                    if (esacapePath.indexOf(optionalParam) == -1) {
                        //optional param: a GET sends it in the query, a POST keeps it for the body
                        if (!clearOptionParams) {
                            sb.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
                        }
                    } else {
                        //fill path
                        esacapePath = esacapePath.replace(optionalParam, String.valueOf(entry.getValue()));
                    }
                }

                // Tests the uncut template, so a key named in its query part is removed too; this
                // changes the map the caller passed in.
                if(clearOptionParams && path.indexOf(entry.getKey())>0) {
                    iterator.remove();
                }
            }

            // A template that already has '?' now ends with it, so the query is added directly;
            // otherwise '?' is inserted, leaving a bare trailing '?' when nothing is appended.
            // Each appended pair ends with '&', for example offset=0&count=20&.
            if (hasOptionParam) {
                path = esacapePath + sb.toString();

            } else {
                path = esacapePath + NEW_PATH + sb.toString();
            }

            return path;
        }
    }

}
