/*
 * Study-list response wrapping the paged data payload in data.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class StudyListBean extends BaseBean {
    public StudyListDataBean data;
}
