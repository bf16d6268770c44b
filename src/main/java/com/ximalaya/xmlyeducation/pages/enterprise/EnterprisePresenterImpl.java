/*
 * Connects the enterprise view to its model. destroy, which the activity calls from setPresenter,
 * pushes the current account to the view. switchEnterprise shows the loading dialog and asks the
 * model for the switch request. On success it hides the dialog, shows the updated account and
 * opens home; on failure it hides the dialog and reports the error.
 */
package com.ximalaya.xmlyeducation.pages.enterprise;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public class EnterprisePresenterImpl extends BasePresenter<EnterpriseContract.EnterpriseView, EnterpriseContract.EnterpriseModel> implements EnterpriseContract.EnterprisePresenter {

    public EnterprisePresenterImpl(EnterpriseContract.EnterpriseView view, EnterpriseContract.EnterpriseModel model) {
        super(view, model);
    }

    @Override
    public void destroy() {
        // The account is read even when the view is gone; only the display step is skipped.
        Account account = getModel().getAccount();
        EnterpriseContract.EnterpriseView view = getView();
        if (view != null) {
            view.showAccount(account);
        }
    }

    @Override
    public void switchEnterprise(final UserInfo.Enterprise enterprise) {
        final EnterpriseContract.EnterpriseView view = getView();
        // With no view attached, the request is not made at all.
        if (view != null) {
            view.showLoading(true);

            Single<Account> source = getModel().switchEnterprise(enterprise);

            // A null source means the model could not start the request, so the error is shown
            // without subscribing.
            if(source == null) {
                view.showError(-1, "");
            } else {
                // The request is subscribed on the io scheduler and results come back on the main
                // thread, where both consumers update the views.
                source.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Account>() {
                            @Override
                            public void accept(Account account) throws Exception {
                                onSwitchSuccess(account);
                            }

                            // Hides the dialog before showing the updated account and leaving for
                            // home.
                            public void onSwitchSuccess(Account account) throws Exception {
                                view.showLoading(false);
                                view.showAccount(account);
                                view.openHome();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onSwitchError(throwable);
                            }

                            public void onSwitchError(Throwable throwable) throws Exception {
                                view.showLoading(false);
                                // The message comes from the throwable; for a non-zero ret that is
                                // the NullPointerException raised by the model's map.
                                // ChangeEnterpriseActivity's showError ignores it and shows a
                                // fixed toast.
                                view.showError(-1, throwable.getLocalizedMessage());
                            }
                        });
            }
        }

    }

}
