/*
 * Declares the contract for the phone-number screen. The presenter adds nothing beyond the
 * lifecycle base, and the view receives a phone string to display.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.shownumber;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.pages.mine.RankContract;

public interface ShowTeleNumberContract {
    interface ShowTeleNumberPresenter extends PresenterLifecycle{

    }

    interface ShowTeleNumberView extends StatusView<RankContract.RankPresenterContract>{

        void showNumber(String phone);

    }
}
