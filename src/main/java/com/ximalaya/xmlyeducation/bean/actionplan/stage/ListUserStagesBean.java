/*
 * Response whose data splits the user's stages into done and doing lists.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListUserStagesBean extends BaseBean {
    public ListUserStagesDataBean data;
}
