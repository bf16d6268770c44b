package com.ximalaya.xmlyeducation.bean.record;

import java.util.List;

/**
 * totalCount is carried separately from the number of entries in dataList.
 */
public class CourseRecordsDataBean {
    public List<CourseRecordEntity> dataList;
    public int totalCount;

}
