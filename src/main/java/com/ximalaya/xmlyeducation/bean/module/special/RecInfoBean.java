/*
 * Display data for one recommended list entry: its id, titles, two covers, an introduction and a
 * type code.
 */
package com.ximalaya.xmlyeducation.bean.module.special;

public class RecInfoBean{
    public int listId; //id
    public String title; //标题
    public String subTitle; //副标题
    public String cover; //封面
    public String rectCover; //荐版封面
    public String intro; //简介

    public int type;
    @SuppressWarnings("unused")
    private long createTime;
}
