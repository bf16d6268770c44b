/*
 * Stateless static helpers used across pages. Two parsers read a server answer's data.dataList
 * with Gson into typed beans. The keyword helpers mark matches in a SpannableStringBuilder, and
 * the snippet builder cuts text around the first match before reusing the highlighter. The
 * remaining methods compare accounts, read the remote trial VIP address, give today's local
 * midnight, space out phone numbers and assemble multipart form bodies.
 */
package com.ximalaya.xmlyeducation.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.configcenter.core.ConfigCenter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.common.ConfigBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.common.FeedListItem;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.search.SearchBookListBean;
import com.ximalaya.xmlyeducation.bean.search.SearchCourseListBean;
import com.ximalaya.xmlyeducation.bean.train.TrainExamBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.config.ChangeType;
import com.ximalaya.xmlyeducation.service.account.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Small helpers shared by the pages: account comparison, feed parsing, search highlighting,
 * multipart bodies and phone number formatting.
 */
public class AppHelper {

    /** How many characters of the search context stand before the keyword in a snippet. */
    private static final int SNIPPET_LEAD = 10;

    /** A different user (or a login/logout) is ACCOUNT_CHANGE, the same user in another enterprise ENTERPRISE_CHANGE. */
    public static ChangeType compareAccounts(Account oldAccount, Account newAccount) {
        // A missing account and an account without user info both count as no user.
        UserInfo oldUser = oldAccount == null ? null : oldAccount.getUserInfo();
        UserInfo newUser = newAccount == null ? null : newAccount.getUserInfo();
        if (oldUser == null && newUser == null) {
            return ChangeType.UNKONW;
        }
        // The uid test comes before the enterprise test, so a different user in a different
        // enterprise is reported as ACCOUNT_CHANGE, not ENTERPRISE_CHANGE.
        if (oldUser == null || newUser == null || oldUser.uid != newUser.uid) {
            return ChangeType.ACCOUNT_CHANGE;
        }
        if (oldUser.enterpriseId != newUser.enterpriseId) {
            return ChangeType.ENTERPRISE_CHANGE;
        }
        return ChangeType.UNKONW;
    }

    /**
     * Reads data.dataList of a content feed: each entry is {type, item}, type 1 a course, type 2 a
     * book, type 3 a lesson, type 9 an exam (the task feed's exam type); other types are left out.
     */
    public static ListLessonFeedDataBean parseLessonFeed(String json) {
        // Malformed text, or a top level that is not an object, throws. A missing data member
        // gives null, which the check below turns into a null result.
        JsonObject data = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data");
        if (data == null || !data.has("dataList") || !data.get("dataList").isJsonArray()) {
            return null;
        }
        ListLessonFeedDataBean feed = new ListLessonFeedDataBean();
        // totalCount must be present and numeric, or reading it throws.
        feed.totalCount = data.get("totalCount").getAsInt();
        feed.dataList = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonElement element : data.getAsJsonArray("dataList")) {
            int type = element.getAsJsonObject().get("type").getAsInt();
            // For example, type 3 maps to LessonBean and type 4 to null. The type 4 entry is
            // dropped, as is any entry that lacks item.
            Class<?> kind = type == 1 ? CourseBean.class : type == 2 ? BookBean.class : type == 3 ? LessonBean.class : type == 9 ? TrainExamBean.class : null;
            if (kind != null && element.getAsJsonObject().has("item")) {
                feed.dataList.add(gson.fromJson(element.getAsJsonObject().get("item"), kind));
            }
        }
        return feed;
    }

    /**
     * Reads data.dataList of a search answer: each entry is {type, item}, type 1 a course page,
     * type 2 a book page. A null type set keeps every type.
     */
    public static List<FeedListItem> parseFeedList(String json, Set<Integer> types) {
        JsonObject data = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data");
        if (data == null || !data.has("dataList") || !data.get("dataList").isJsonArray()) {
            return null;
        }
        Gson gson = new Gson();
        List<FeedListItem> list = new ArrayList<>();
        JsonArray dataList = data.getAsJsonArray("dataList");
        for (JsonElement element : dataList) {
            JsonObject entry = element.getAsJsonObject();
            FeedListItem item = new FeedListItem();
            item.type = entry.get("type").getAsInt();
            // The filter runs on the type before any item is parsed; with types {1}, every type 2
            // entry is skipped.
            if (types != null && !types.contains(item.type)) {
                continue;
            }
            JsonElement body = entry.get("item");
            // Types other than 1 and 2 that pass the filter are still added, with item never
            // assigned here. An entry without item gets null from Gson's fromJson.
            if (item.type == 1) {
                item.item = gson.fromJson(body, SearchCourseListBean.class);
            } else if (item.type == 2) {
                item.item = gson.fromJson(body, SearchBookListBean.class);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Prefers the short enterprise name and falls back to the full one when it is null or empty;
     * userInfo itself must not be null.
     */
    public static String getEnterpriseName(UserInfo userInfo) {
        return TextUtils.isEmpty(userInfo.enterpriseSimpleName) ? userInfo.enterpriseName : userInfo.enterpriseSimpleName;
    }

    public static boolean isVip() {
        return AccountHelper.isVip();
    }

    /** The trial VIP page named by the remote configuration, null before it arrived. */
    public static String getTrialVipUrl() {
        ConfigService config = (ConfigService) MainApplication.getInstance().getService("config");
        // Returns null when the config service is not a ConfigCenter or holds no configuration
        // yet.
        Object body = config instanceof ConfigCenter ? ((ConfigCenter) config).getConfig() : null;
        if (body == null) {
            return null;
        }
        JsonObject root = new JsonParser().parse(body.toString()).getAsJsonObject();
        // Accepts the configuration either wrapped in a data member or as the bare object.
        JsonElement data = root.has("data") ? root.get("data") : root;
        return new Gson().fromJson(data, ConfigBean.class).trialVipUrl;
    }

    public static long getDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing the hour, minute, second and millisecond of the current local time gives today's
        // midnight in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** 13800000001 becomes "138 0000 0001"; a shorter number is grouped as far as it goes. */
    public static String formatMobileNumber(String phone) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            // A space goes before the characters at index 3 and 7. For example, 1234567 gives 123
            // 4567 and 12345678 gives 123 4567 8, and any characters past index 7 follow without
            // more spaces.
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(phone.charAt(i));
        }
        return builder.toString();
    }

    /** Colours every occurrence of the keyword (ignoring case) in the text. */
    public static CharSequence highlightKeyword(Context context, String keyword, SpannableStringBuilder text) {
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        // Both strings are lowercased so matching ignores case; spans are then set on the original
        // text at the positions found.
        String lower = text.toString().toLowerCase();
        String key = keyword.toLowerCase();
        int color = ContextCompat.getColor(context, R.color.colorAccent);
        // The next search starts after the end of the last match, so matches never overlap: in
        // aaaa with key aa, the spans cover 0-2 and 2-4.
        for (int start = lower.indexOf(key); start >= 0; start = lower.indexOf(key, start + key.length())) {
            text.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** The part of the search context from a little before the keyword, highlighted. */
    public static CharSequence buildKeywordSnippet(Context context, String keyword, String searchContext) {
        int at = TextUtils.isEmpty(keyword) ? -1 : searchContext.toLowerCase().indexOf(keyword.toLowerCase());
        // Only a match past position 10 is trimmed. A match at 25 keeps the text from index 15
        // behind an ellipsis, while a match at 0 to 10, or no match, keeps the whole text.
        String snippet = at > SNIPPET_LEAD ? "…" + searchContext.substring(at - SNIPPET_LEAD) : searchContext;
        // The highlighter then marks every occurrence in the kept text, not just the first.
        return highlightKeyword(context, keyword, new SpannableStringBuilder(snippet));
    }

    public static MultipartBody buildMultipartBody(String contentType, Map<String, File> files, Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Text parameters are added before files, each group in its map's iteration order; both
        // maps must be non-null.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Every file part uses the file's own name and the single contentType passed in.
            builder.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse(contentType), file.getValue()));
        }
        return builder.build();
    }
}
