/*
 * Wraps a FavorListDataBean as the data of a BaseBean subtype.
 */
package com.ximalaya.xmlyeducation.bean.common;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * FavorListBean
 */
public class FavorListBean extends BaseBean {
    public FavorListDataBean data;
}
