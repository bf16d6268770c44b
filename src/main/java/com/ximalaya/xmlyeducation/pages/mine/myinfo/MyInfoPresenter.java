/*
 * Backs the profile screen. On construction it registers with the account service; it caches the
 * current account in an AccountHolder, pushes it to the view and uploads new avatars. uploadAvatar
 * compresses the image asynchronously, then posts to the main looper to send a multipart request;
 * on success it shows the new URL and writes it into the logged-in account. Account changes arrive
 * through onAccountChanged and are forwarded to onAccountUpdated. Each failure branch ends in
 * view.onUploadFailure, which closes the upload dialog.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.uploaduser.UploadUserProfileBean;
import com.ximalaya.xmlyeducation.api.UploadRequest;
import com.ximalaya.xmlyeducation.config.BaseListener;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyInfoPresenter implements AccountListener, MyInfoContract.Presenter {
    private MyInfoContract.View view;
    private AccountDelegate accountManager;
    private AccountHolder accountHolder;

    /**
     * Hands itself to the view first, then looks up the "account" service and subscribes to its
     * changes; the holder stays empty until destroy() fills it.
     */
    public MyInfoPresenter(MyInfoContract.View view) {
        this.view = view;
        view.setPresenter(this);
        accountManager = (AccountDelegate) MainApplication.getInstance().getService("account");
        accountManager.addAccountListener(this);
        accountHolder = new AccountHolder();
    }

    @Override
    public void loadAccount() {
        if(accountManager != null) {
            accountManager.removeAccountListener(this);
        }
    }

    public void onAccountUpdated(Account oldAccount, Account newAccount) {

    }

    @Override
    public void onAccountChanged(LoginAccount oldAccount, LoginAccount newAccount) {
        // Casts both LoginAccount values to Account before forwarding, so the account service must
        // supply Account instances.
        onAccountUpdated((Account)oldAccount,(Account)newAccount);
    }

    @Override
    public void destroy() {
        Account a = fetchAccount();
        accountHolder.account = a;
        view.showAccount(a);
    }

    private Account fetchAccount() {
        accountManager.release();
        return accountManager.currentAccount();
    }

    @Nullable
    @Override
    public Account getAccount() {
        // Null when nothing has been cached yet or the service had no current account.
        if (accountHolder == null || accountHolder.account == null) return null;
        return accountHolder.account;
    }

    @Override
    public void uploadAvatar(String localPath) {
        // The dialog opens before any check, so every outcome below has to end in onUploadSuccess
        // or onUploadFailure to close it.
        view.showUploadDialog();
        File f = new File(localPath);
        if (f.exists()) {
            final Uri imageUri = Uri.fromFile(f);
            BitmapUtils.compressImageAsync(imageUri, true, new BitmapUtils.ImageCallback() {
                @Override
                public void onImageCompressed(Uri scaledImageUri, boolean isCompressed) {
                    // A null URI means compression produced no file.
                    if (scaledImageUri == null) {
                        view.onUploadFailure();
                        return;
                    }

                    final File imageFile = new File(scaledImageUri.getPath());
                    if (imageFile.exists()) {
                        // Posting to the main looper builds and enqueues the request on the main
                        // thread, whatever thread delivered the compression result.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, File> fileParams = new HashMap<>();
                                // The image goes in the multipart part named "file1"; no plain
                                // text fields are added.
                                fileParams.put("file1", imageFile);
                                UploadRequest request = new UploadRequest(
                                        NetworkManager.Companion.getInstance().getBaseUrl() + "/api/my/v1/updateAvatar",
                                        AppHelper.buildMultipartBody("application/octet-stream", fileParams, new HashMap<String, String>()),
                                        UploadUserProfileBean.class, null);
                                HttpClient httpClient = (HttpClient) MainApplication.getInstance().getService("http");
                                httpClient.enqueue(request, new BaseListener<HttpRequest, HttpResponse>() {
                                    @Override
                                    public void onSuccess(HttpRequest request, HttpResponse response) {
                                        UploadUserProfileBean data = (UploadUserProfileBean) response.getBody();
                                        // An upload counts as done only when the response carries
                                        // a non-empty avatar URL.
                                        if (data == null || data.data == null || TextUtils.isEmpty(data.data.avatar)) {
                                            view.onUploadFailure();
                                            return;
                                        }

                                        view.onUploadSuccess();
                                        view.showAvatar(data.data.avatar);

                                        // The same "account" service is cast to LoginController
                                        // here; the new URL is written into its current account's
                                        // UserInfo, and the account is set back on the controller.
                                        LoginController loginController = (LoginController) MainApplication.getInstance().getService("account");
                                        LoginAccount loginAccount=loginController.getAccount();
                                        Account account = (Account) loginAccount;
                                        account.getUserInfo().avatar = data.data.avatar;
                                        loginController.setAccount(account);
                                    }

                                    @Override
                                    public void onFailure(HttpRequest httpRequest, HttpResponse httpResponse) {
                                        view.onUploadFailure();
                                    }
                                });
                            }
                        });
                    } else {
                        view.onUploadFailure();
                    }
                }
            });

        } else {
            view.onUploadFailure();
        }
    }
}
