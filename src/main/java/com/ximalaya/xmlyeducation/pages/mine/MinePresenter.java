/*
 * Drives the mine page: it listens to the shared account service, pushes the current account,
 * admin flag and study statistics to the view, and uploads a new avatar. The constructor links
 * itself to the view and registers as an account listener, so detach() must be called to
 * unregister it. destroy() is the call that loads data: getAccount() refreshes the admin flag and
 * returns the current account, then study info is fetched on an io thread and delivered on the
 * main thread. uploadAvatar compresses the image, posts a multipart upload to the main thread and,
 * on success, writes the new avatar back into the stored account.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.RequestInfo;
import com.ximalaya.ting.android.request.http.ResponseInfo;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.xmlyeducation.api.UploadRequest;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.studyInfo.StudyInfo;
import com.ximalaya.xmlyeducation.bean.studyInfo.StudyInfoBeans;
import com.ximalaya.xmlyeducation.bean.uploaduser.UploadUserProfileBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.config.BaseListener;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.AppHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MinePresenter implements AccountListener, MineContract.MinePresenterContract {

    /**
     * Account service looked up by the name "account"; the upload success path looks up the same
     * name and casts it to LoginController instead.
     */
    private AccountDelegate accountManager;
    private MineContract.MineView view;

    /**
     * Forwards account switches to onAccountSwitched, casting both sides to Account, so the
     * service must hand out Account instances or the cast throws ClassCastException.
     */
    @Override
    public void onAccountChanged(LoginAccount oldAccount, LoginAccount newAccount) {
        onAccountSwitched((Account) oldAccount, (Account) newAccount);
    }

    /**
     * Calls view.setPresenter before anything else, so the view can reach this presenter as soon
     * as it is built; the listener registration that follows lasts until detach().
     */
    public MinePresenter(MineContract.MineView view) {
        this.view = view;
        this.view.setPresenter(this);
        accountManager = (AccountDelegate) MainApplication.getInstance().getService("account");
        accountManager.addAccountListener(this);
    }

    /**
     * Returns the current user's info, or null when the lookup throws NullPointerException, for
     * example when currentAccount() returns null.
     */
    @Nullable
    private UserInfo fetchUserInfo() {
        try {
            return accountManager.currentAccount().getUserInfo();
        }catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * A missing user info counts as not admin, so the view always receives a definite flag.
     */
    private void updateAdminState() {
        boolean isAdmin = false;
        UserInfo userInfo = fetchUserInfo();
        if (userInfo != null) {
            isAdmin = userInfo.isAdmin();
        }
        view.showAdminState(isAdmin);
    }

    /**
     * Loads the page: shows the account from getAccount(), which also pushes the admin flag, then
     * subscribes to study info if an ApiClient exists.
     */
    @Override
    public void destroy() {
        Account account = getAccount();
        view.showAccount(account);
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.vip != null) {
                final int vipType = userInfo.vip.type;
            }
        }

        // Null when no ApiClient instance exists; then no study info is requested and the view
        // keeps what it already shows.
        Observable<TypeWrapper<StudyInfoBeans>> studyInfo = buildStudyInfoObservable();
        if (studyInfo != null) {
            // Subscribes on the io scheduler and delivers on the main thread; the true flag delays
            // an error until earlier items are delivered. Each result's data field goes to the
            // view, and errors are only printed.
            studyInfo
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<StudyInfoBeans>>() {
                               @Override
                               public void accept(TypeWrapper<StudyInfoBeans> studyInfoTypeWrapper) throws Exception {
                                   handleStudyInfo(studyInfoTypeWrapper.getTypedValue().data);
                               }

                               public void handleStudyInfo(StudyInfo studyInfo) {
                                   view.showStudyInfo(studyInfo);
                               }
                           },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    handleError(throwable);
                                }

                                public void handleError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
        }
    }

    /**
     * Shows the uploading state first; every later branch ends in one success or one failure call
     * to the view.
     */
    @Override
    public void uploadAvatar(String path) {
        view.showUploading();
        File file = new File(path);
        // A path that does not exist fails at once without compressing.
        if (file.exists()) {
            // The compression callback decides the outcome: a usable compressed file leads to the
            // upload and an early return, anything else falls through to the failure call at the
            // end.
            BitmapUtils.compressImageAsync(Uri.fromFile(file), true, new BitmapUtils.ImageCallback() {
                @Override
                public void onImageCompressed(Uri compressedUri, boolean deleteOriginal) {
                    if (compressedUri != null) {
                        File file = new File(compressedUri.getPath());
                        if (file.exists()) {

                            // Posts to the main looper so the request is built and enqueued on the
                            // main thread, whatever thread the compression callback runs on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The endpoint is the network manager's base URL plus the
                                    // fixed avatar path; the compressed file is the only part,
                                    // named file1, with no extra form fields.
                                    String url = NetworkManager.Companion.getInstance().getBaseUrl() + "/api/my/v1/updateAvatar";
                                    Map<String, File> filesMap = new HashMap<>();
                                    filesMap.put("file1", file);

                                    Map<String, String> params = new HashMap<>();

                                    // The response is parsed into UploadUserProfileBean, which
                                    // handleSuccess reads back through getResult().
                                    UploadRequest request = new UploadRequest(url,
                                            AppHelper.buildMultipartBody("application/octet-stream", filesMap, params),
                                            UploadUserProfileBean.class, null);

                                    ((HttpClient) MainApplication.getInstance().getService("http")).enqueue(request, new BaseListener<HttpRequest, HttpResponse>() {
                                        @Override
                                        public void onFailure(HttpRequest httpRequest, HttpResponse httpResponse) {
                                            handleFailure((RequestInfo) httpRequest, (ResponseInfo) httpResponse);
                                        }

                                        @Override
                                        public void onSuccess(HttpRequest httpRequest, HttpResponse httpResponse) {
                                            handleSuccess((RequestInfo) httpRequest, (ResponseInfo) httpResponse);
                                        }

                                        // Counts as success only when the response carries a
                                        // non-empty avatar URL. The view then shows it, and the
                                        // account held by the login controller gets the new avatar
                                        // and is stored again through setAccount, so later reads
                                        // see it.
                                        public void handleSuccess(RequestInfo httpRequest, ResponseInfo httpResponse) {
                                            UploadUserProfileBean respBean = (UploadUserProfileBean) httpResponse.getResult();
                                            if (respBean != null && respBean.data != null && !TextUtils.isEmpty(respBean.data.avatar)) {
                                                view.showAvatarUploadSuccess();
                                                view.showAvatar(respBean.data.avatar);

                                                LoginController loginController = (LoginController) MainApplication.getInstance().getService("account");
                                                Account account = (Account) loginController.getAccount();
                                                account.getUserInfo().avatar = respBean.data.avatar;
                                                loginController.setAccount(account);
                                            } else {
                                                view.showAvatarUploadFailure();
                                            }
                                        }

                                        public void handleFailure(RequestInfo httpRequest, ResponseInfo httpResponse) {
                                            view.showAvatarUploadFailure();
                                        }
                                    });
                                }
                            });
                            // Returning here keeps the failure call below from running once the
                            // upload has been scheduled.
                            return;
                        }
                    }
                    view.showAvatarUploadFailure();
                }
            });
        } else {
            view.showAvatarUploadFailure();
        }
    }

    /**
     * Must be called when the page goes away, because the listener registered in the constructor
     * keeps this presenter, and through it the view, reachable from the account service.
     */
    @Override
    public void detach() {
        if (accountManager != null) {
            accountManager.removeAccountListener(this);
        }
    }

    /**
     * Calls release() on the account service, refreshes the admin flag through updateAdminState,
     * then returns currentAccount(); destroy() checks the result for null before using it.
     */
    public Account getAccount() {
        accountManager.release();
        updateAdminState();
        return accountManager.currentAccount();
    }

    /**
     * Returns the study-info request from the server API, or null when ApiClient has no instance.
     */
    @Nullable
    private Observable<TypeWrapper<StudyInfoBeans>> buildStudyInfoObservable() {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().getStudyInfo();
        }
        return null;
    }

    /**
     * Only the new account is shown; the admin flag and study info are not refreshed here.
     */
    public void onAccountSwitched(Account oldAccount, Account newAccount) {
        view.showAccount(newAccount);
    }
}
