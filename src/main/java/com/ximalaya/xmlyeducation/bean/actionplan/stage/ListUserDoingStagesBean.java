/*
 * Response whose data is a flat list of the stages the user is doing.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.List;

public class ListUserDoingStagesBean extends BaseBean {
    public List<StageBean> data;
}
