/*
 * Turns paged list responses into typed beans. Each parser reads data.totalCount, walks
 * data.dataList, maps each element's type code to a bean class and deserializes its item with
 * Gson. parseLessonFeed works on Gson's JsonObject tree; parseSubscribeList works on org.json
 * objects, which it turns back into text for the shared Gson instance. A caught exception before
 * the result bean is built gives null.
 */
package com.ximalaya.xmlyeducation.utils;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFeedParser {

    @Nullable
    public static ListLessonFeedDataBean parseLessonFeed(JsonObject source) {
        ListLessonFeedDataBean datas = null;
        try {
            JsonObject data = source.getAsJsonObject("data");
            // A missing data object or totalCount throws here, and the outer catch turns that into
            // a null result.
            int totalCount = data.get("totalCount").getAsInt();

            JsonArray dataList = data.getAsJsonArray("dataList");

            // The list stays null when the response has no array, and is empty when the array
            // exists but yields no items.
            List<Object> bookList = null;
            if (dataList != null){
                bookList = new ArrayList<>();
            }

            if (dataList != null && dataList.size() > 0){
                Gson gson = new Gson();
                // 课程和绘本的类型标识符
                for (int i = 0; i < dataList.size(); i++){
                    JsonObject bookElement = dataList.get(i).getAsJsonObject();
                    if (bookElement == null){
                        continue;
                    }
                    // A missing type field throws and discards the whole page, not just this
                    // element.
                    int type = bookElement.get("type").getAsInt();
                    JsonObject singleData = bookElement.getAsJsonObject("item");

                    // A type of -1, or an element without an item, ends the loop: items after it
                    // are dropped, while those before are kept.
                    if (type == -1 || singleData == null){
                        break;
                    }

                    Object book = null;
                    // Type 2 maps to BookBean and 3 to LessonBean; any other type, or an item Gson
                    // fails on, is skipped.
                    switch (type){
                        case 2: // 绘本
                            try {
                                book = gson.fromJson(singleData, BookBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3: // 课程
                            try {
                                book = gson.fromJson(singleData, LessonBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    if (book != null){
                        bookList.add(book);
                    }
                }
            }

            datas = new ListLessonFeedDataBean();
            datas.totalCount = totalCount;
            datas.dataList = bookList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return datas;
    }

    public static ListSubscribeDataBean parseSubscribeList(JSONObject source) {
        ListSubscribeDataBean datas = null;
        try {
            JSONObject data = source.optJSONObject("data");
            // Only JSONException is caught below, so an exception of another type here, such as
            // when data is missing, reaches the caller.
            int totalCount = data.optInt("totalCount");

            JSONArray dataList = data.optJSONArray("dataList");
            List<SubscribeBean> lists = null;
            if (dataList != null){
                // totalCount only presizes the list; the items actually added can be fewer.
                lists = new ArrayList<>(totalCount);
            }

            if (dataList != null && dataList.length() > 0){
                Gson gson = JsonParsing.INSTANCE.getGsonInstance();
                // 课程和学习清单的类型标识符
                for (int i = 0; i < dataList.length(); i++){
                    JSONObject bookElement = dataList.getJSONObject(i);
                    if (bookElement == null){
                        continue;
                    }
                    // A missing type defaults to -1, which stops the loop below the same way an
                    // explicit -1 does.
                    int type = bookElement.optInt("type", -1);
                    JSONObject singleData = bookElement.optJSONObject("item");

                    if (type == -1 || singleData == null){
                        break;
                    }

                    Object book = null;
                    switch (type){
                        case 1: // 课程
                            try {
                                // The org.json item is turned back into text because Gson reads
                                // JSON text here. Type 1 maps to SubscribeCourseDataBean and 6 to
                                // SubscribeStudyListDataBean.
                                book = gson.fromJson(singleData.toString(), SubscribeCourseDataBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6: // 学习清单
                            try {
                                book = gson.fromJson(singleData.toString(), SubscribeStudyListDataBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    if (book != null){
                        // Each bean is wrapped with its type code so callers can tell course
                        // entries from study-list entries.
                        lists.add(new SubscribeBean(type, book));
                    }
                }
            }

            datas = new ListSubscribeDataBean();
            datas.totalCount = totalCount;
            datas.dataList = lists;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }
}
