/*
 * A stage with all of the StageBean fields, plus the user's own practices in that stage.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;

import java.util.List;

/**
 * userPractices	用户实践	array[PracticeBean]
 **/
public class StageDetailDataBean extends StageBean {
    public List<PracticeBean> userPractices;
}
