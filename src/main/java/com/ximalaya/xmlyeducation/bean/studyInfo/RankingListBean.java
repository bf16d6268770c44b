/*
 * One page of leaderboard entries with the total entry count.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

import java.util.List;

public class RankingListBean {
    public List<RankBean> dataList;
    public int totalCount;
}
