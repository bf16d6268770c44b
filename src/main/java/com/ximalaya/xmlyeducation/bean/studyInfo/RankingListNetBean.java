/*
 * Leaderboard response; data is marked nullable, so readers must check it.
 */
package com.ximalaya.xmlyeducation.bean.studyInfo;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class RankingListNetBean extends BaseBean {
    @Nullable
    public RankingListDataBean data;
}
