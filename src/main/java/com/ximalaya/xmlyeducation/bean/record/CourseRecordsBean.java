package com.ximalaya.xmlyeducation.bean.record;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * Response wrapper whose data pairs a page of course records with totalCount.
 */
public class CourseRecordsBean extends BaseBean {
    public CourseRecordsDataBean data;
}
