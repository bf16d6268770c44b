/*
 * Leaderboard payload pairing the caller's own entry with the ranked list.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

public class RankingListDataBean {
    public RankBean myranking;
    public RankingListBean rankinglist;
}
