/*
 * Pairs a list of ClassBean with a totalCount that is held apart from the list's size.
 */
package com.ximalaya.xmlyeducation.bean.classes;

import java.util.List;

/**
 * 列表推荐班级Bean
 */
public class ListClassDataBean {
    public int totalCount;
    public List<ClassBean> dataList;
}
