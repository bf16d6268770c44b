/*
 * A holder for the application, app id, key, secret and an extra string, filled through the nested
 * Builder. The built object's fields are public and can still be changed afterwards.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.app.Application;
import android.support.annotation.NonNull;

public class AppConfig {
    public Application application;
    public String appId;
    public String appKey;
    public String appSecret;
    public String extra;

    /**
     * Requires the application up front; the setters return the builder for chaining, and any
     * value not set stays null.
     */
    public static class Builder {
        private Application application;
        private String appId;
        private String extra;
        private String appKey;
        private String appSecret;

        public Builder(@NonNull Application application) {
            this.application = application;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        /**
         * Each call returns a new AppConfig, so later changes to the builder do not alter configs
         * built before.
         */
        public AppConfig build() {
            AppConfig config = new AppConfig();
            config.application = application;
            config.appId = appId;
            config.appKey = appKey;
            config.appSecret = appSecret;
            config.extra = extra;
            return config;
        }
    }
}
