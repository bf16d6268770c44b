/*
 * Study-class response whose data carries the learning-stage tree.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class StudyClassBean extends BaseBean {
   public StudyClassEntity data;
}
