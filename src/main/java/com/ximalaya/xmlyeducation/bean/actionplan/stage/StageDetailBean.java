/*
 * Response whose data is the full detail of one stage.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class StageDetailBean extends BaseBean {
    public StageDetailDataBean data;
}
