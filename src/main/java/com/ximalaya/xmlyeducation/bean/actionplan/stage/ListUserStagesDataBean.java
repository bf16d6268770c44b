/*
 * Holds the user's stages split into two lists, done and doing, and also inherits the response
 * fields of BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

import java.util.List;

public class ListUserStagesDataBean extends BaseBean {

    public List<StageBean> done;
    public List<StageBean> doing;
}
