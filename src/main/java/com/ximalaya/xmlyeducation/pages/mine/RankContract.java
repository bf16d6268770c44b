/*
 * Defines the ranking page contract. The presenter loads a first or further page of a personal or
 * class ranking. The view shows or appends rows, shows the user's own rank, supplies the selected
 * month and offers a retry on error.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import android.view.View;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankBean;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListBean;

public interface RankContract {
    interface RankPresenterContract extends PresenterLifecycle {
        void loadRankList();
        void loadMoreRank(int from, int size);
        void setClassRank(boolean classRank);
        void setClassId(long classId);
    }

    interface RankView extends StatusView<RankPresenterContract> {
        void showRankList(RankingListBean list);
        void appendRankList(RankingListBean list);
        void showMyRank(RankBean myRanking);
        String getCurrentMonth();
        void showError(View.OnClickListener retry);
    }
}
