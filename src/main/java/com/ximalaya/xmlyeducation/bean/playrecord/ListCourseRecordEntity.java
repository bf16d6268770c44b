/*
 * Holds a list of course play records under BaseBean; the constructor and setDatas keep the
 * caller's list itself, not a copy.
 */
package com.ximalaya.xmlyeducation.bean.playrecord;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;

import java.util.List;

public class ListCourseRecordEntity extends BaseBean {

    public List<CourseRecordEntity> dataList;

    public ListCourseRecordEntity(List<CourseRecordEntity> dataList) {
        this.dataList = dataList;
    }

    public void setDatas(List<CourseRecordEntity> list) {
        this.dataList = list;
    }
}
