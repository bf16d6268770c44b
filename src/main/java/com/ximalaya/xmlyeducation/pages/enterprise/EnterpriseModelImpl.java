/*
 * Reads and updates the signed-in account through the account service and sends the enterprise
 * switch request to the server. switchEnterprise builds the request from the enterprise id. On a
 * zero ret it reports the current study record, copies the new enterprise id, name and short name
 * into the current account's UserInfo, and saves it with updateAccount before emitting the
 * account.
 */
package com.ximalaya.xmlyeducation.pages.enterprise;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.enterpriseInfo.EnterpriseInfoBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class EnterpriseModelImpl extends ApiRequester implements EnterpriseContract.EnterpriseModel {

    /**
     * Looked up once in the constructor from the application's ACCOUNT_SERVICE; the cast throws
     * ClassCastException at construction if that service is not an AccountDelegate.
     */
    private AccountDelegate accountManager;

    public EnterpriseModelImpl() {
        accountManager = (AccountDelegate) MainApplication.getInstance().getService(Context.ACCOUNT_SERVICE);
    }

    @Override
    public Account getAccount() {
        return accountManager.currentAccount();
    }

    @Nullable
    @Override
    public Single<Account> switchEnterprise(UserInfo.Enterprise enterprise) {

        ApiClient apiClient = ApiClient.Companion.getInstance();
        // Without an ApiClient instance no request is made and null is returned, which the
        // presenter turns into an error.
        if (apiClient != null) {
            Map<String, String> params = new HashMap<>();
            // The id is sent as a string parameter, so 42 becomes "42".
            params.put("enterpriseId", String.valueOf(enterprise.enterpriseId));
            // observeOn comes before map, so the service report and account update inside map run
            // on the main thread.
            return apiClient.getServerApi().switchEnterprise(params)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .map(new Function<EnterpriseInfoBean, Account>() {
                        @Override
                        public Account apply(EnterpriseInfoBean enterpriseInfoBean) throws Exception {
                            // Only ret 0 counts as success. For any other value map returns null,
                            // which RxJava 2 rejects with a NullPointerException sent to the
                            // subscriber's error path.
                            if (enterpriseInfoBean.ret == 0) {
                                // 企业变更，把current record 传给服务端
                                MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
                                // 更新数据
                                Account account = accountManager.currentAccount();
                                // The account is fetched again when the response arrives, so the
                                // update goes onto whichever account is current at that moment.
                                UserInfo userInfo = account.getUserInfo();
                                userInfo.enterpriseId = enterpriseInfoBean.data.enterpriseId;
                                userInfo.enterpriseName = enterpriseInfoBean.data.name;
                                userInfo.enterpriseSimpleName = enterpriseInfoBean.data.simpleName;

                                // An empty short name falls back to the full name.
                                if (TextUtils.isEmpty(userInfo.enterpriseSimpleName)) {
                                    userInfo.enterpriseSimpleName = userInfo.enterpriseName;
                                }

                                // Saved before returning, so the account service already holds the
                                // new enterprise when the presenter receives the account.
                                accountManager.updateAccount(account);
                                return account;
                            }
                            return null;
                        }
                    });
        }

        return null;
    }

    /**
     * Left empty; this model does not call back into the presenter.
     */
    @Override
    public void setPresenter(EnterpriseContract.EnterprisePresenter presenter) {

    }

}
