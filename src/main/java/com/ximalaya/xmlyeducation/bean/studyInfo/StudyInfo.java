/*
 * Weekly and monthly study time and rank for one user in an enterprise, with counts of books and
 * courses learnt.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

public class StudyInfo {
    public long uid;
    public long enterpriseId;
    public long weekStudyTime;
    public long weekRank;
    public long learntBookCount;
    public long learntCourseCount;
    public long broughtCourseCount;
    public long monthStudyTime;
    public long monthRank;
    public String monthRankTip;

    /**
     * Joins field names and values into one line for logging; monthRankTip is the only value
     * wrapped in single quotes, e.g. monthRankTip='x'.
     */
    @Override public String toString() {
        return "StudyInfo{"
               + "uid=" + uid
               + ", enterpriseId=" + enterpriseId
               + ", weekStudyTime=" + weekStudyTime
               + ", weekRank=" + weekRank
               + ", learntBookCount=" + learntBookCount
               + ", learntCourseCount=" + learntCourseCount
               + ", monthStudyTime=" + monthStudyTime
               + ", monthRank=" + monthRank
               + ", monthRankTip='" + monthRankTip + '\'' + '}';
    }
}
