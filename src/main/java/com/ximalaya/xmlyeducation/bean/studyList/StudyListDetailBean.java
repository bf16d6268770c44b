/*
 * Study-list detail response; data is nullable and must be checked before use.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class StudyListDetailBean extends BaseBean {
    @Nullable
    public StudyDetailBean data;
}
