/*
 * Caches the parsed content of each recommend-page module in public fields, which clear() resets
 * together. parseClassModule converts a raw JSON response into a ClassModuleBaseBean by hand. It
 * checks the ret code, copies the envelope fields, then walks the class and its contents, letting
 * Gson map each content item according to its type code.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseListBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;
import com.ximalaya.xmlyeducation.bean.module.book.ListBookModule;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassContentBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBean;
import com.ximalaya.xmlyeducation.bean.module.course.ListCourseModule;
import com.ximalaya.xmlyeducation.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.xmlyeducation.bean.module.special.RecListBean;
import com.ximalaya.xmlyeducation.bean.module.youxiang.YouxiangBaseBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataHolder {
    public ListSlidesBean slides;
    public AdvertiseListBean advertise;
    public ListCourseModule courseModule;
    public ListBookModule bookModule;
    public FreeCourseModuleBean freeCourseModule;
    public RecListBean recList;
    public ClassModuleBaseBean classModule;
    @Nullable
    public YouxiangBaseBean youxiang;

    /**
     * Nulls all eight module fields so that stale data from an earlier load does not mix with a
     * new one.
     */
    public void clear(){
        slides = null;
        advertise = null;
        courseModule = null;
        bookModule = null;
        freeCourseModule = null;
        recList = null;
        classModule = null;
        youxiang = null;
    }

    @NonNull
    public ClassModuleBaseBean parseClassModule(JsonObject response,Gson gson){
        // Every later step depends on ret being present; a missing key makes get return null, and
        // the getAsInt call then throws.
        int ret = response.get("ret").getAsInt();
        if(ret == 0){
            String msg = response.get("msg").getAsString();
            String traceId = response.get("traceId").getAsString();
            long timestamp = response.get("timestamp").getAsLong();

            // An absent data key skips class parsing and yields a wrapper whose module is null but
            // whose envelope fields are still set.
            JsonObject data = response.get("data") == null ? null : response.get("data").getAsJsonObject();

            //模块数据体
            ClassModuleBean classModuleBean = null;
            if(data != null){
                // Once data exists, its title, the nested data object and each class field below
                // are read with no null checks.
                String title = data.get("title").getAsString();

                //班级信息
                JsonObject item = data.get("data").getAsJsonObject();
                long classID = item.get("classId").getAsLong();
                String classCode = item.get("classCode").getAsString();
                String className = item.get("className").getAsString();
                int studentCount = item.get("studentCount").getAsInt();
                String intro = item.get("intro").getAsString();
                String cover = item.get("cover").getAsString();
                //班级下的内容列表。
                JsonArray contentItems = item.get("contents").getAsJsonArray();
                int contentCount = contentItems.size();
                //解析后的内容列表。
                List<Object> finalResult = new ArrayList<>(contentCount);
                for (JsonElement contentItem:contentItems){
                    //内容体：课程或书籍。
                    JsonObject contentObj = contentItem.getAsJsonObject();
                    int type = contentObj.get("type").getAsInt();
                    //每一项的实际内容
                    JsonObject realItem = contentObj.getAsJsonObject("item");

                    // Type 1 becomes a course and type 2 a book, and array order is kept: contents
                    // typed [1, 3, 2] give two entries, a course then a book.
                    switch (type) {
                        case 1: {
                            // Gson maps the item object's fields onto the bean, and the same type
                            // code is stored beside it in the content bean.
                            RecommendCourseBean recommendCourseBean = gson.fromJson(realItem, RecommendCourseBean.class);
                            finalResult.add(new ClassContentBean(1,recommendCourseBean));
                            break;
                        }
                        case 2: {
                            BookBean bookBean = gson.fromJson(realItem, BookBean.class);
                            finalResult.add(new ClassContentBean(2,bookBean));
                            break;
                        }
                        default:
                            break;
                    }
                }
                ClassBean classBean = new ClassBean(classID
                    ,classCode
                    ,className
                    ,studentCount
                    ,intro
                    ,cover
                    ,finalResult);
                classModuleBean = new ClassModuleBean(title,classBean);
            }

            // The envelope values are copied onto the wrapper, which is built even when
            // classModuleBean is null.
            ClassModuleBaseBean classModuleBaseBean = new ClassModuleBaseBean(classModuleBean);
            classModuleBaseBean.ret = ret;
            classModuleBaseBean.msg = msg;
            classModuleBaseBean.traceId = traceId;
            classModuleBaseBean.timestamp = timestamp;
            return classModuleBaseBean;
        }
        //请求错误，服务端返回异常情况
        return new ClassModuleBaseBean(null);
    }
}
