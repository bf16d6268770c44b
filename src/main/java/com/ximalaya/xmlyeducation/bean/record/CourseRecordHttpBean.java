package com.ximalaya.xmlyeducation.bean.record;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.List;

/**
 * Response whose data is a flat list of course records, with no total count.
 */
public class CourseRecordHttpBean extends BaseBean {
    public List<CourseRecordEntity> data;
}
