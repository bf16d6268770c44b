/*
 * Service registry for the app: getService matches a string key, creates account, download, config
 * and storage services on first request, and returns the cached instance afterwards. Keys it does
 * not handle go to ServiceRegistry. It also supplies the hooks the base registry asks for.
 * getVersion returns the network base URL, and getAppKey and the cookie interceptor both build on
 * that URL. The interceptor copies each Set-Cookie into WebCookieManager.
 */
package com.ximalaya.xmlyeducation.app;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.http.client.core.HttpErrorHandler;
import com.ximalaya.ting.android.http.client.core.cookie.SetCookieInterceptor;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.cookie.WebCookieManager;
import com.ximalaya.ting.android.configcenter.core.ConfigCenter;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.config.StatisticConfig;
import com.ximalaya.ting.android.xmlyeducation.basiccore.service.ServiceRegistry;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.config.DataFlowConfig;
import com.ximalaya.xmlyeducation.service.config.ConfigServiceClient;
import com.ximalaya.xmlyeducation.service.cookie.CookieSyncClient;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.handler.ErrorHandler;
import com.ximalaya.xmlyeducation.api.UploadRequest;
import com.ximalaya.xmlyeducation.api.RequestFactory;

public class ServiceFactory extends ServiceRegistry {

    /**
     * Each field is null until getService first asks for its key; after that, the same instance is
     * returned for the life of this registry.
     */
    private StorageProvider storageService;
    private AccountDelegate accountService;
    private DownloadQueue downloadService;
    private DataFlowConfig localConfigService;

    public ServiceFactory(BaseApplication app) {
        super(app);
    }

    @Override
    public synchronized <T> T getService(String key) throws IllegalStateException {
        if (ServiceKeys.accountKey.equals(key)) {
            if (null == accountService) {
                accountService = new AccountDelegate();
            }
            return (T) accountService;
        } else if (ServiceKeys.playRecordKey.equals(key)) {
            if (null == accountService) {
                accountService = new AccountDelegate();
            }
            if (accountService.isLogin()) {
                return (T) PlayRecordBinderMaster.getInstance(application);
            } else {
                return null;
            }
        } else if (ServiceKeys.cookieKey.equals(key)) {
            // The cookie sync manager is not cached here; CookieSyncClient.getInstance is asked on
            // every call.
            return (T) CookieSyncClient.getInstance(application).getSyncManager();
        } else if (ServiceKeys.downloadKey.equals(key)) {
            if (null == downloadService) {
                downloadService = new DownloadQueue();
            }
            return (T) downloadService;
        } else if (ServiceKeys.localConfigKey.equals(key)) {
            if (null == localConfigService) {
                localConfigService = ConfigServiceClient.getInstance();
            }
            return (T) localConfigService;
        } else if (ServiceKeys.storageKey.equalsIgnoreCase(key)) {
            if (null == storageService) {
                storageService = createStorage();
            }
            return (T) storageService;
        } else {
            // Keys such as "http", "config" or "image" fall through to the base registry.
            return super.getService(key);
        }
    }

    /**
     * Protected so that a subclass can supply a different StorageProvider.
     */
    protected StorageProvider createStorage() {
        return new StorageProvider(application);
    }

    @Override
    protected String getChannel() {
        // Without a device token, the channel is an empty string.
        if (DeviceInfoUtil.hasDeviceToken(application)) {
            return DeviceInfoUtil.getSystemInfo(application);
        }
        return "";
    }

    @Override
    protected String getVersion() {
        // Returns the network base URL currently chosen by NetworkManager.
        return NetworkManager.Companion.getInstance().getBaseUrl();
    }

    @Override
    protected String getAppKey() {
        // Built as the base URL followed by StatisticConfig.statisticLogPath.
        return getVersion() + StatisticConfig.statisticLogPath;
    }

    @Override
    protected HttpErrorHandler createErrorHandler() {
        return new ErrorHandler();
    }

    @Override
    protected ConfigCenter createConfigService() {
        // Overrides only the request the config center sends, building it from the "configQuery"
        // request.
        return new ConfigCenter(application, httpService) {
            @Override
            public HttpRequest buildConfigRequest() {
                return UploadRequest.createRequest(RequestFactory.getRequest("configQuery"));
            }
        };
    }

    @Override
    protected SetCookieInterceptor createHttpHook() {
        return new SetCookieInterceptor(application) {
            @Override
            protected void onSetCookie(String key, String value) {
                WebCookieManager cookieManager = WebCookieManager.getInstance(ServiceFactory.this.application);
                cookieManager.setAcceptCookie(true);
                //clear the old cookie once
                if (!TextUtils.isEmpty(value) && value.contains("COID")) {
                    String deleteCoidCookie = "COID=;path=/;max-age=0;domain=" + Uri.parse(ServiceFactory.this.getVersion()).getHost();
                    cookieManager.setCookie(key, deleteCoidCookie);
                    cookieManager.flush();
                }
                cookieManager.setCookie(key, value);
                cookieManager.sync();
            }
        };
    }
}
