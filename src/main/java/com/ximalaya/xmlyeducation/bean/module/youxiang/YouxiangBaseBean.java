/*
 * Response wrapper for the selected-courses module; data holds its YouxiangDataBean.
 */
package com.ximalaya.xmlyeducation.bean.module.youxiang;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class YouxiangBaseBean extends BaseBean {
    private YouxiangDataBean data;

    public YouxiangBaseBean(YouxiangDataBean data) {
        this.data = data;
    }

    public YouxiangDataBean getData() {
        return data;
    }
}
