/*
 * Settings model behind SettingsPresenterImpl. It gets the data-flow config and account services
 * from the application by name. Flow reads and writes are wrapped so RemoteException is logged
 * instead of thrown. Cache size and clearing walk the internal and external cache directories
 * recursively. The version check goes through UpdateManager. Logout sends a server request in the
 * background and clears the local account at once.
 */
package com.ximalaya.xmlyeducation.pages.settings;

import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.update.UpdateManager;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.config.DataFlowConfig;

import java.io.File;

public class SettingsModelImpl extends ApiRequester implements SettingsContract.SettingsModel {

    /**
     * Both services are looked up by string key when the object is built; a service of another
     * type makes the cast throw ClassCastException.
     */
    private DataFlowConfig configService =
            (DataFlowConfig) MainApplication.getInstance().getService("localconfig");

    private UpdateManager logoutHelper;
    private AccountDelegate accountService = (AccountDelegate) MainApplication.getInstance().getService("account");

    public SettingsModelImpl(AppCompatActivity activity) {
        // Needs the activity, so the model is built per screen and holds that activity through
        // UpdateManager.
        logoutHelper = new UpdateManager(activity);
    }


    @Override
    public boolean isDataFlowEnabled() {
        try {
            return configService.isDataFlowEnabled();
        } catch (RemoteException e) {
            LogUtils.log("getDataFlowEnabled---connect to main process error");
        }

        // When the service call fails, mobile data is reported as enabled.
        return true;
    }

    @Override
    public void setDataFlowEnabled(boolean enabled) {
        try {
            configService.setDataFlowEnabled(enabled);
        } catch (RemoteException e) {
            LogUtils.log("setDataFlowEnable---connect to main process error");
        }
    }

    @Override
    public void clearCache() {
        // Each cache directory is removed itself, not just its contents; the external one may be
        // null.
        deleteRecursively(MainApplication.getInstance().getCacheDir());
        deleteRecursively(MainApplication.getInstance().getExternalCacheDir());
    }

    @Override
    public long getCacheSize() {

        // Byte total of both trees; a null or missing external directory counts as 0.
        return getFileSize(MainApplication.getInstance().getCacheDir()) +
                getFileSize(MainApplication.getInstance().getExternalCacheDir());
    }

    @Override
    public void requestLogout(UpdateManager.UpdateCallback callback) {
        // The false argument and the callback go straight to UpdateManager.checkVersion.
        logoutHelper.checkVersion(false, callback);
    }

    @Override
    public String getVersionName() {
        String versionName =null;

        try {
            versionName = MainApplication.getInstance().getPackageManager().getPackageInfo(MainApplication.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Null when package info cannot be read, and the view then shows null as the version.
            versionName = null;
        }
        return versionName;
    }

    @Override
    public void logout() {
        // The result is not awaited; success is ignored and failure only logged, so local logout
        // below never waits on the network.
        ApiClient.Companion.getInstance().getServerApi().logout()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object response) {
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.log("logout---request error");
                    }
                });

        ((AccountDelegate)MainApplication.getInstance().getService("account")).logout();
    }

    @Override
    public void addAccountListener(AccountListener accountListener) {
        if(accountListener != null) {
            accountService.addAccountListener(accountListener);
        }
    }

    @Override
    public void removeAccountListener(AccountListener accountListener) {
        if(accountListener!=null) {
            accountService.removeAccountListener(accountListener);
        }
    }

    @Override
    public Account getAccount() {
        return accountService.currentAccount();
    }

    /**
     * Adds file lengths depth-first: a directory with files of 100 and 200 bytes and a subfolder
     * holding 50 bytes gives 350.
     */
    private static long getFileSize(File file) {
        long size = 0;

        if (file != null && file.exists()) {

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File childFile : files) {
                    size += getFileSize(childFile);
                }
            } else {
                size += file.length();
            }
        }

        return size;
    }

    /**
     *
     * @param file 需要删除的文件
     * @return 删除成功返回true，
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.exists() && file.isDirectory()) {

            File[] files = file.listFiles();
            for (File childFile : files) {
                if (!deleteRecursively(childFile)) {
                    return false;
                }
            }
        }

        // the external cache dir is null when external storage is unavailable
        return file != null && file.delete();
    }

    /**
     * No start work is needed for this model.
     */
    @Override
    public void onStart(SettingsContract.SettingsPresenter presenter) {

    }
}
