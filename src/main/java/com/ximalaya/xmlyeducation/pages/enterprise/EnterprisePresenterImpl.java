package com.ximalaya.xmlyeducation.pages.enterprise;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.c.f;
import io.reactivex.w;

public class EnterprisePresenterImpl extends BasePresenter<EnterpriseContract.EnterpriseView, EnterpriseContract.EnterpriseModel> implements EnterpriseContract.EnterprisePresenter {

    public EnterprisePresenterImpl(EnterpriseContract.EnterpriseView view, EnterpriseContract.EnterpriseModel model) {
        super(view, model);
    }

    @Override
    public void destroy() {
        Account account = getModel().getAccount();
        EnterpriseContract.EnterpriseView view = getView();
        if (view != null) {
            view.showAccount(account);
        }
    }

    @Override
    public void switchEnterprise(final UserInfo.Enterprise enterprise) {
        final EnterpriseContract.EnterpriseView view = getView();
        if (view != null) {
            view.showLoading(true);

            w<Account> source = getModel().switchEnterprise(enterprise);

            if(source == null) {
                view.showError(-1, "");
            } else {
                source.b(io.reactivex.i.a.b())
                        .a(io.reactivex.android.b.a.a())
                        .a(new f<Account>() {
                            @Override
                            public void accept(Account account) throws Exception {
                                onSwitchSuccess(account);
                            }

                            public void onSwitchSuccess(Account account) throws Exception {
                                view.showLoading(false);
                                view.showAccount(account);
                                view.openHome();
                            }
                        }, new f<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onSwitchError(throwable);
                            }

                            public void onSwitchError(Throwable throwable) throws Exception {
                                view.showLoading(false);
                                view.showError(-1, throwable.getLocalizedMessage());
                            }
                        });
            }
        }

    }

}
