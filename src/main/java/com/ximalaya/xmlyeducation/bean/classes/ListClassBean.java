/*
 * Wraps a ListClassDataBean as the data of a BaseBean subtype.
 */
package com.ximalaya.xmlyeducation.bean.classes;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * 列表推荐班级Bean
 */
public class ListClassBean extends BaseBean {
    public ListClassDataBean data;
}
