/*
 * A total count paired with a raw, untyped dataList.
 */
package com.ximalaya.xmlyeducation.bean.common;

import java.util.List;

/**
 * 班级圈 列表
 */
public class ListDataBean {
    public int totalCount;
    public List dataList;
}
