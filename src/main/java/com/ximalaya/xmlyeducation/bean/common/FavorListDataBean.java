/*
 * Raw list with a total count, so element types aren't fixed and readers must cast each item.
 */
package com.ximalaya.xmlyeducation.bean.common;

import java.util.List;

/**
 * FavorListBean 的子数据结构
 */
public class FavorListDataBean {
    public int totalCount;
    public List dataList;
}
