/*
 * App-wide settings: URLs built from NetworkManager's base and HTTPS URLs, a thumbnail size in
 * pixels, storage key names and a charset, plus a per-instance client flag and the environment
 * label.
 */
package com.ximalaya.xmlyeducation.config;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.network.NetworkManager;

public class AppConfig {
    /**
     * These static finals are computed once, when AppConfig is first loaded, so a later change to
     * the NetworkManager URLs does not reach them.
     */
    public static final String registerAgreementUrl =
        NetworkManager.Companion.getInstance().getBaseUrl() + "/m/agreement/register";
    public static final String feedbackUrl =
        NetworkManager.Companion.getInstance().getHttpsUrl() + "/m/feedback/info/";
    public static final String baseUrl = NetworkManager.Companion.getInstance().getBaseUrl();

    /**
     * Converts 90 dp to pixels at class load, so BaseApplication.getInstance() must already be set
     * by then; on a density of 3 this comes to about 270 px.
     */
    public static final int thumbnailSize = AndroidUtils.dp2px(BaseApplication.getInstance(), 90.0F);

    public static String subscribeCourseKey = "SUBSCRIBE_COURSE";
    public static String subscribeSortTypeKey = "SUBSCRIBE_COURSE_SORT_TYPE";
    public static String searchHistoryKey = "searchHistory";
    public static String searchSpName = "searchSP";
    public static String charsetName = "utf-8";

    public static boolean enabled;

    /**
     * Starts true for each new AppConfig; only setDefaultClient changes it.
     */
    private boolean defaultClient = true;

    /**
     * The environment named in the user agent: the release build or a test one.
     */
    public String getEnvironment() {
        return EnvironmentConfig.getInstance().isRelease() ? "release" : "test";
    }

    public boolean isDefaultClient() {
        return defaultClient;
    }

    public void setDefaultClient(boolean defaultClient) {
        this.defaultClient = defaultClient;
    }
}
