/*
 * Reads the phone number from the account service for the phone-number screen. Both destroy() and
 * getMobileNumber go through getAccount, which reloads account state first. Each then walks
 * account, user info and mobile, stopping at the first null. destroy() pushes the number to the
 * view, while getMobileNumber returns it, or null.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.shownumber;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

public class ShowTeleNumberPresenterImpl implements ShowTeleNumberContract.ShowTeleNumberPresenter {

    private ShowTeleNumberContract.ShowTeleNumberView view;

    private AccountDelegate accountService;


    public ShowTeleNumberPresenterImpl(ShowTeleNumberContract.ShowTeleNumberView view) {
        this.view = view;

        // The service is looked up by its "account" key and cast to AccountDelegate, so a
        // different registered type fails here at construction.
        accountService = (AccountDelegate) MainApplication.getInstance().getService(
                "account");
    }

    @Override
    public void destroy() {
        Account account = getAccount();
        // Nothing is shown when any link is null, so the view keeps its previous text.
        if(account!=null&&account.getUserInfo()!=null&&account.getUserInfo().mobile!=null){
            view.showNumber(account.getUserInfo().mobile);
        }

    }

    public String getMobileNumber(){
        Account account = getAccount();
        if(account!=null&&account.getUserInfo()!=null&&account.getUserInfo().mobile!=null){
            return account.getUserInfo().mobile;
        }
        return null;
    }


    /**
     * release (the account reload) runs before every read, so each call sees freshly loaded account state.
     */
    private Account getAccount(){
        accountService.release();
        return accountService.currentAccount();
    }


}
