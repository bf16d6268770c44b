/*
 * Holds the settings the account system starts with, produced by Builder and consumed by
 * AccountManager.init. The Builder constructor takes application and appKey, withProvider sets the
 * provider, and build copies every builder field into a new AccountOptions.
 */
package com.ximalaya.ting.android.xmlyeducation.account.common;

import android.app.Application;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.xmlyeducation.account.AccountProvider;

public class AccountOptions {
    public Application application;
    public String clientId;
    public AccountProvider provider;
    public String clientSecret;
    public String redirectUri;
    public String scope;
    public String appKey;

    /**
     * Builder offers no setters for clientId, clientSecret, redirectUri or scope, so build leaves
     * them null.
     */
    public static class Builder {
        private String clientId;
        private AccountProvider provider;
        private Application application;
        private String clientSecret;
        private String redirectUri;
        private String scope;
        public String appKey;

        public Builder(@NonNull Application application, @NonNull String appKey) {
            this.application = application;
            this.appKey = appKey;
        }

        /**
         * Returns this so calls can chain before build.
         */
        public Builder withProvider(AccountProvider provider) {
            this.provider = provider;
            return this;
        }

        public AccountOptions build() {
            AccountOptions accountConfig = new AccountOptions();
            accountConfig.application = application;
            accountConfig.clientId = clientId;
            accountConfig.provider = provider;
            accountConfig.clientSecret = clientSecret;
            accountConfig.redirectUri = redirectUri;
            accountConfig.scope = scope;
            accountConfig.appKey = appKey;
            return accountConfig;
        }


    }
}
