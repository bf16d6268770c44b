/*
 * One leaderboard entry: user id, name, avatar, rank position, display value and tip.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

/**
 * 排行榜信息
 */

public class RankBean {
    public long    uid;
    public String  realName;
    public String  avatar;
    public String  tip;
    public int     rank;
    public String  value;
    public String  empName;
}
