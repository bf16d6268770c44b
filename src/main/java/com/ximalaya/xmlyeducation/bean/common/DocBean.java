/*
 * Wraps a DocDataBean, whose article string is the payload.
 */
package com.ximalaya.xmlyeducation.bean.common;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 服务协议bean
 */
public class DocBean extends BaseBean {
    public DocDataBean data;
}
