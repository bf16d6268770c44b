/*
 * Presenter for the main screen that listens for account changes. On construction it registers
 * with the view and with the account service, and each account change is classified by
 * AppHelper.compareAccounts and handed to the view. Tab selection passes straight through to the
 * view, and init runs the update check once per presenter. destroy resumes unfinished downloads on
 * Wi-Fi before releasing the account service, and detach unregisters the listener and drops the
 * view.
 */
package com.ximalaya.xmlyeducation.pages.main;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.update.UpdateManager;
import com.ximalaya.xmlyeducation.config.ChangeType;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.AppHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPresenter implements AccountListener, MainContract.Presenter {
    private DownloadRecordManager downloadService;
    private AccountDelegate accountService;
    private MainContract.View view;
    /**
     * Guards init so the update check runs only on its first call.
     */
    private boolean dialogShown = false;

    @Override
    public void onAccountChanged(LoginAccount old, LoginAccount newState) {
        // Both accounts are cast to Account, the type compareAccounts takes.
        handleAccountChange((Account)old, (Account)newState);
    }

    public MainPresenter(MainContract.View view) {
        this.view = view;
        // Hands itself to the view, which stores it as its presenter.
        view.setPresenter(this);
        // Services are looked up by string key and cast to their concrete types.
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        downloadService = (DownloadRecordManager)MainApplication.getInstance().getService("download");
        accountService.addAccountListener(this);
    }

    @Override
    public void destroy() {
        if (NetworkType.isConnectToWifi(MainApplication.getInstance())) {
            restoreDownloads();
        }
        accountService.release();
    }



    private void restoreDownloads() {
        // Example: records with statuses 4, 0 and 2 become a list of the 0 and 2 entries, and only
        // the 0 entry is counted as unstarted. The toast and group start run because that count is
        // above zero, and the group gets both remaining records.
        List<DownloadRecord> records = downloadService.queryDownloadingRecords();
        List<DownloadRecord> unStartedRecords = new ArrayList<>();
        if (records!=null) {
            for (Iterator<DownloadRecord> iterator = records.iterator(); iterator.hasNext();) {
                DownloadRecord record = iterator.next();
                // status 4: finished; 0 and 1: not yet started
                if (record.getStatus() == 4) {
                    // Iterator.remove deletes from the list without a
                    // ConcurrentModificationException.
                    iterator.remove();
                } else if (record.getStatus() == 0 || record.getStatus() == 1) {
                    unStartedRecords.add(record);
                }
            }
        }
        if (unStartedRecords.size()>0) {
            ToastUtils.showToast(MainApplication.getInstance(), "WIFI下自动为您恢复未完成的下载任务", Toast.LENGTH_SHORT);
            // TaskGroup.pauseAll is the call that starts every task (DebugActivity's begin button uses it).
            downloadService.createGroup(records.toArray(new DownloadRecord[0])).pauseAll();
        }
    }

    @Override
    public void selectTab(int index) {
        view.selectTab(index);
    }

    @Override
    public void init(AppCompatActivity activity) {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        UpdateManager updateManager = new UpdateManager(activity);
        updateManager.checkUpdate();
    }

    @Override
    public void detach() {
        accountService.removeAccountListener(this);
        this.view = null;
    }

    public void handleAccountChange(Account old, Account newState) {
        ChangeType type = AppHelper.compareAccounts(old, newState);
        // The result is only recorded by the view, and the activity acts on it in onResume.
        view.setAccountState(type);
    }

}
