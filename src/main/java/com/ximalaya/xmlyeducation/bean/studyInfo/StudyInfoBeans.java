/*
 * Study statistics response carrying a single StudyInfo as data.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class StudyInfoBeans extends BaseBean {

    public StudyInfo data;

}
