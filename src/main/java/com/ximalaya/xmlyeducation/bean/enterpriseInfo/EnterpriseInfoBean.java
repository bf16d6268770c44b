/*
 * Wraps an enterprise's info payload as data on a BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.enterpriseInfo;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 企业信息
 */

public class EnterpriseInfoBean extends BaseBean {
	public EnterpriseInfoDataBean data;
}
