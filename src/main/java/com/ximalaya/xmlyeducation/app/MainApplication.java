/*
 * Application setup that does different work in each process: onCreate reads the current process
 * name and runs the main, player or play-record setup, and then loads EncryptUtil in every
 * process. The main process configures networking, RxJava error handling, routes and cookies. It
 * also registers a local broadcast receiver that shows task messages as a dialog while the app is
 * in the foreground, and it stops or resumes TaskMessageManager polling as the app leaves or
 * returns. The player process syncs cookies and gives the player SDK a provider for uid, cookie
 * and play URLs. Services come from getService, backed by the ServiceFactory that
 * createServiceRegistry returns, and a started-activity counter calls launchRecord again when the
 * app returns on a later day.
 */
package com.ximalaya.xmlyeducation.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixtavan.player.playback.dataloader.PBDataLoader;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.PlayerNetParam;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountOptions;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.ting.android.xmlyeducation.basiccore.service.ServiceRegistry;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfig;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfigUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.config.EnvironmentConfig;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.NetworkConfig;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.discover.classes.classlist.ClassListActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.member.ClassMemberActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.member.MemberPageActivity;
import com.ximalaya.xmlyeducation.pages.login.password.AccountActivity;
import com.ximalaya.xmlyeducation.pages.login.password.PasswordActivity;
import com.ximalaya.xmlyeducation.pages.mine.remark.ModifyRemarkActivity;
import com.ximalaya.xmlyeducation.pages.train.TaskActivity;
import com.ximalaya.xmlyeducation.pages.train.member.TrainMemberActivity;
import com.ximalaya.xmlyeducation.pages.train.study.UnSupportedTaskActivity;
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentDetailActivity;
import com.ximalaya.xmlyeducation.service.TaskMessageManager;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountRouteHandler;
import com.ximalaya.xmlyeducation.service.account.MobileLoginAction;
import com.ximalaya.xmlyeducation.service.account.AccountProvider;
import com.ximalaya.xmlyeducation.service.cookie.CookieSyncManager;
import com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.record.LearningTimeRecordManager;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.taskdialog.TaskToastDialog;
import com.ximalaya.xmlyeducation.utils.AppForegroundTracker;
import com.ximalaya.xmlyeducation.utils.BuglyReporter;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class MainApplication extends BaseApplication {

    public com.tencent.mm.opensdk.openapi.IWXAPI wxApi = null;
    private final String clientName = "sBaseClient";
    /**
     * Set each time the started-activity count drops to zero, and read when the app comes back to
     * decide whether a new day has begun.
     */
    long lastBackgroundTime;

    /**
     * Returns the same object as BaseApplication.getInstance, cast to this class so callers can
     * reach its public fields and methods.
     */
    public static MainApplication instance() {
        return (MainApplication) getInstance();
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /**
     * The registry behind getService, built on first use as getService builds it.
     */
    public static ServiceRegistry getServiceManager() {
        instance().getService(ServiceKeys.accountKey);
        return instance().serviceManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before classes from secondary dex files
        // are loaded, so it cannot wait until onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first and for every process, before any per-process setup that
        // might fail.
        BuglyReporter.INSTANCE.initCrashReporting(this);
        // A process whose name matches none of the three branches skips all of this per-process
        // setup, but it still reaches the EncryptUtil load below.
        if ("com.ximalaya.xmlyeducation".equals(getCurrentProcessName())) {
            initMainProcess();
            // launchRecord runs once here at main-process start; onAppForegrounded calls it again
            // only when the app returns on a different day.
            SimpleTrackHelper.Companion.getInstance().launchRecord();
            registerActivityLifecycle();
            registerWx();
        } else if ("com.ximalaya.xmlyeducation:player".equals(getCurrentProcessName())) {
            initPlayerProcess();
        } else if ("com.ximalaya.xmlyeducation:playRecord".equals(getCurrentProcessName())) {
            initPlayRecordProcess();
        }
        // Runs after the process branch for every process, including ones with unrecognised names.
        EncryptUtil.getInstance(BaseApplication.getInstance()).load(BaseApplication.getInstance());
    }

    private void registerWx() {
        com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * The play-record process gets the environment, cookie version and ApiClient setup, but no
     * cookie sync or account provider.
     */
    protected void initPlayRecordProcess() {
        initNetworkEnv();
        initAdConfig();
        initNetworkConfig();
    }

    /**
     * The player process never calls initNetworkConfig, so ApiClient and PBDataLoader are not set
     * up here. initPlayerAccount depends on the environment chosen by initNetworkEnv for its base
     * URL.
     */
    protected void initPlayerProcess() {
        initNetworkEnv();
        initAdConfig();
        syncCookies();
        initPlayerAccount();
    }

    /**
     * The order matters: the environment is chosen before initNetworkConfig reads the base URL,
     * and syncCookies calls getService, which goes through the ServiceFactory built by
     * createServiceRegistry.
     */
    protected void initMainProcess() {
        initNetworkEnv();
        setRxJavaErrorLogger();
        initAdConfig();
        // WebView remote debugging is turned off in every build, release or not.
        WebView.setWebContentsDebuggingEnabled(false);
        setRxJavaCrashHandler();
        initNetworkConfig();
        initServices();
        RouterHelper.register(new AccountRouteHandler());
        syncCookies();
        loadLearningTimeCache();
        applyDebugMode();
        // AppForegroundTracker counts activities through these callbacks; its isForeground value
        // and the two callback lists below depend on this registration.
        registerActivityLifecycleCallbacks(new AppForegroundTracker.ActivityCountTracker());
        registerRouterActivities();
        //注册接收消息广播
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("action.recivemessage"));
        //应用进入后台的回调
        AppForegroundTracker.INSTANCE.getBackgroundCallbacks().add(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                //停止轮训
                TaskMessageManager.INSTANCE.stop();
                //关闭消息对话框
                TaskToastDialog.Companion.getInstance().dismiss();
                return null;
            }
        });
        //应用回到前台的回调
        AppForegroundTracker.INSTANCE.getForegroundCallbacks().add(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                //恢复轮训
                TaskMessageManager.INSTANCE.start();
                return null;
            }
        });
    }

    /**
     * Created when the object is constructed, before onCreate, so the field is already non-null
     * when initMainProcess registers it with LocalBroadcastManager.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent or no action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // The action is checked again here even though the IntentFilter already limits
            // deliveries to this action.
            if (!intent.getAction().equals("action.recivemessage")) {
                return;
            }
            TaskMessageManager.Message message = intent.getParcelableExtra("extra.message");
            // An intent without a parcelable message under "extra.message" shows nothing.
            if (message == null) {
                return;
            }
            //应用处于前台并且当前没有对话框展示时才展示消息对话框
            if (AppForegroundTracker.INSTANCE.isForeground() && !TaskToastDialog.Companion.getInstance().isViewAttached()) {
                // A message that arrives while the app is in the background, or while a dialog is
                // already attached, is not shown and is not kept for later by this receiver.
                TaskToastDialog.Companion.getInstance().show(message);
            }
        }
    };

    /**
     * Maps route names to activity classes for RouterHelper. "password" is the only route
     * registered with false; every other route passes true.
     */
    private void registerRouterActivities() {
        RouterHelper.registerRoute("password", false, PasswordActivity.class, null);
        RouterHelper.registerRoute("account", true, AccountActivity.class, null);
        RouterHelper.registerRoute("Train", true, TaskActivity.class, null);
        RouterHelper.registerRoute("class_list", true, ClassListActivity.class, null);
        RouterHelper.registerRoute("class_detail", true, ClassDetailActivity.class, null);
        RouterHelper.registerRoute("class_member", true, ClassMemberActivity.class, null);
        RouterHelper.registerRoute("member_page", true, MemberPageActivity.class, null);
        RouterHelper.registerRoute("modify_remark", true, ModifyRemarkActivity.class, null);
        RouterHelper.registerRoute("train_member", true, TrainMemberActivity.class, null);
        RouterHelper.registerRoute("unsupport_task", true, UnSupportedTaskActivity.class, null);
        RouterHelper.registerRoute("user_comment_detail", true, UserCommentDetailActivity.class, null);
    }

    private void initAdConfig() {
        // The cookie version is chosen by build type, with one value for release builds and
        // another for all other builds.
        XiMaCookieManager.Companion.getInstance().setCookieVersion(EnvironmentConfig.getInstance().isRelease() ? 1 : 4);
    }

    private void initNetworkEnv() {
        // Every build uses the HTTPS scheme. Only the server environment depends on isRelease:
        // production for release builds, test otherwise.
        NetworkManager.Companion.getInstance().setScheme(NetworkManager.UrlScheme.HttpsScheme.INSTANCE);
        if (EnvironmentConfig.getInstance().isRelease()) {
            NetworkManager.Companion.getInstance().setEnvironment(NetworkManager.ServerEnvironment.ProductionEnvironment.INSTANCE);
        } else {
            NetworkManager.Companion.getInstance().setEnvironment(NetworkManager.ServerEnvironment.TestEnvironment.INSTANCE);
        }
    }

    /**
     * Logs the full stack trace of every RxJava error that reaches the global handler, under the
     * "RxJavaException" tag.
     */
    private void setRxJavaErrorLogger() {
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                Log.e("RxJavaException", Log.getStackTraceString(throwable));
                Thread thread = Thread.currentThread();
                // Only errors delivered on the main thread are passed to that thread's
                // uncaught-exception handler; errors on other threads are only logged.
                if (thread == Looper.getMainLooper().getThread()) {
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
                }
            }
        });
    }

    private void applyDebugMode() {
        NetworkConfig.Companion.getInstance().setTestMode(!EnvironmentConfig.getInstance().isRelease());
    }

    /**
     * Prints each RxJava error. On the main thread, it hands the error to the uncaught-exception
     * handler and then exits the process.
     */
    private void setRxJavaCrashHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                throwable.printStackTrace();
                Thread thread = Thread.currentThread();
                if (thread == Looper.getMainLooper().getThread()) {
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
                    // Reached only if the uncaught-exception handler returns without ending the
                    // process itself.
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Waits 3000 ms on the main looper before reading the learning-time cache from disk, so the
     * read is not part of startup.
     */
    private void loadLearningTimeCache() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new LearningTimeRecordManager().asyncReadDiskCacheToMemory(getApplicationContext(), new Function1<LearningTimeRecordManager, Unit>() {
                    @Override
                    public Unit invoke(LearningTimeRecordManager manager) {
                        // commit(true) runs in the completion callback, after the disk cache has
                        // been read into memory, so it works on the loaded records.
                        manager.commit(true);
                        return null;
                    }
                });
            }
        }, 3000L);
    }

    /**
     * Sets the same environment and scheme as initNetworkEnv, then passes the configured manager
     * to ApiClient. The environment has to be set before getBaseUrl is called below.
     */
    private void initNetworkConfig() {
        NetworkManager networkManager = NetworkManager.Companion.getInstance();
        if (EnvironmentConfig.getInstance().isRelease()) {
            networkManager.setEnvironment(NetworkManager.ServerEnvironment.ProductionEnvironment.INSTANCE);
        } else {
            networkManager.setEnvironment(NetworkManager.ServerEnvironment.TestEnvironment.INSTANCE);
        }
        networkManager.setScheme(NetworkManager.UrlScheme.HttpsScheme.INSTANCE);
        ApiClient.Companion.init(networkManager);
        // PBDataLoader receives the base URL string as it stands at this moment.
        PBDataLoader.setBaseUrl(networkManager.getBaseUrl());
    }

    private void syncCookies() {
        // The cookie key resolves in ServiceFactory to CookieSyncClient's sync manager. If that is
        // null, no cookies are pushed.
        CookieSyncManager cookieClient = (CookieSyncManager) getService(ServiceKeys.cookieKey);
        if (null != cookieClient) {
            XiMaCookieManager cookieManager = XiMaCookieManager.Companion.getInstance();
            // Each domain from XiMaCookieManager gets a freshly built cookie string. A
            // RemoteException for one domain is caught, so the remaining domains are still
            // processed.
            for (String domain : XiMaCookieManager.Companion.getDomains()) {
                try {
                    cookieClient.setCookie(domain, cookieManager.toCookieString(true, this));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initServices() {
        startServices();
    }

    private void startServices() {
        // Hash calculation for download records is registered during main-process setup, which
        // reaches it through initServices.
        DownloadRecordManager.registerHashCalculator();
    }

    @Override
    public void onEarlyInit() {
        super.onEarlyInit();
        // AccountManager has to be initialised with its options and provider before startLogin is
        // given the mobile login action.
        AccountManager.init(new AccountOptions.Builder(this, "ximalaya").withProvider(new AccountProvider()).build());
        AccountManager.startLogin(new MobileLoginAction());
    }

    @Override
    public void onLevelThree() {
        super.onLevelThree();
        // Player setup runs before the share SDK configuration within this level hook.
        initPlayer();
        initShareSdk();
    }

    private void initShareSdk() {
        // Builds the share SDK configuration from the app id, key and secret, and installs it
        // through AppConfigUtils.
        AppConfig appConfig = new AppConfig.Builder(this)
                .setAppId("APP_ID_PLACEHOLDER")
                .setAppKey("APP_KEY_PLACEHOLDER")
                .setAppSecret("APP_SECRET_PLACEHOLDER")
                .build();
        AppConfigUtils.init(appConfig);
    }

    @Override
    public void onLevelTwo() {
        super.onLevelTwo();
    }

    @Override
    public void onLevelOne() {
        super.onLevelOne();
    }

    @Override
    public void onLevelFour() {
        super.onLevelFour();
        // ServiceFactory returns null for "playrecord" when no account is logged in, so destroy
        // runs only for a logged-in user.
        if (getService("playrecord") != null) {
            ((PlayRecordBinderMaster) getService("playrecord")).destroy();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Every intent started through the application is first rewritten by
            // RouterHelper.buildIntent, so route-based intents resolve to their registered
            // activities.
            super.startActivity(RouterHelper.buildIntent(this, intent));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开这个页面", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFirstActivityStarted() {
        super.onFirstActivityStarted();
    }

    @Override
    public void onFirstActivityResumed() {
        super.onFirstActivityResumed();
    }

    @Override
    public void onLastActivityPaused() {
        super.onLastActivityPaused();
    }

    @Override
    public void onLastActivityStopped() {
        super.onLastActivityStopped();
    }

    @Override
    protected ServiceRegistry createServiceRegistry() {
        // The ServiceFactory returned here is the registry behind getService and getServiceManager
        // in this class.
        return new ServiceFactory(this);
    }

    private void initPlayerAccount() {
        // This only runs when the current process name ends with ":player".
        if (getCurrentProcessName().endsWith(":player")) {
            // Fetches the account and the base-URL cookie on the IoTaskRunner rather than the
            // calling thread; both return values are discarded.
            IoTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LoginController loginController = (LoginController) getService("account");
                    loginController.getAccount();
                    try {
                        if (getService("cookie") != null) {
                            ((ICookieSyncManager) getService("cookie")).getCookie(NetworkManager.Companion.getInstance().getBaseUrl());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The player SDK asks this provider for network parameters, and each call builds a new
            // PlayerNetParam from the current account and headers.
            CommonRequest.setPlayerNetParamProvider(new CommonRequest.PlayerNetParamProvider() {
                @Override
                public PlayerNetParam getTingPhoneNetParam() {
                    PlayerNetParam param = new PlayerNetParam();
                    LoginController controller = (LoginController) getService("account");
                    // uid is filled in only when there is an account and that account has user
                    // info; otherwise the param keeps its default.
                    Account account = (Account) controller.getAccount();
                    if (account != null && account.getUserInfo() != null) {
                        param.uid = account.getUserInfo().uid;
                    }
                    String cookie = null;
                    // Header names are matched without regard to case, and if several cookie
                    // headers exist, the last one wins.
                    for (Pair<String, String> pair : XiMaCookieManager.RequestHeaders.Companion.buildHeaders()) {
                        if (pair.first.equalsIgnoreCase("cookie")) {
                            cookie = pair.second;
                        }
                    }
                    // A null or empty cookie leaves param.cookie unset rather than sending an
                    // empty value.
                    if (cookie != null && !cookie.isEmpty()) {
                        param.cookie = cookie;
                    }
                    return param;
                }

                @Override
                public String getProtectBaseUrl(int type) {
                    // Type 1 is lesson video, 2 lesson audio and 3 book audio. Any other type
                    // returns an empty string. Non-release builds use a fixed plain-http host
                    // instead of the base URL, unless a server is set.
                    String baseUrl;
                    if (EnvironmentConfig.getInstance().isRelease()) {
                        baseUrl = NetworkManager.Companion.getInstance().getBaseUrl();
                    } else {
                        baseUrl = EnvironmentConfig.serverOr("http://192.168.60.48");
                    }

                    if (type == 1) {
                        return baseUrl + "/pcs/play/lesson/video/";
                    } else if (type == 2) {
                        return baseUrl + "/pcs/play/lesson/audio/";
                    } else if (type == 3) {
                        return baseUrl + "/pcs/play/book/audio/";
                    } else {
                        return "";
                    }
                }
            });
        }
    }

    private void initPlayer() {
        //让Collections.sort使用归并排序方法
        System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
        // The cache directory and BaseCall are set up before the XmPlayerManager instance is
        // created and initialised.
        XMediaPlayerConstants.resetCacheDir(this);
        BaseCall.init(this);
        final XmPlayerManager playerManager = XmPlayerManager.getInstance(this);
        playerManager.init();
        playerManager.setOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                // The list play mode is applied in onConnected, once the player service has
                // connected, rather than right after init.
                playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
            }
        });

        // All three business callbacks are empty, and getDownloadPlayPath returns null for every
        // track.
        playerManager.setCommonBusinessHandle(new IXmCommonBusinessHandle() {
            @Override
            public void closeApp() {

            }

            @Override
            public void isOldTrackDownload(Track track) {

            }

            @Override
            public String getDownloadPlayPath(Track mTrack) {
                return null;
            }
        });
    }

    /**
     * Keeps this class's own started-activity counter, separate from AppForegroundTracker's, to
     * detect when the app leaves and returns. It is registered only in the main process.
     */
    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A start that follows a drop to zero counts as the app coming back to the
                // foreground.
                immediateStartedActivityCount++;
                if (inBackground) {
                    onAppForegrounded(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the count reaches zero and the app is
                // treated as backgrounded.
                immediateStartedActivityCount--;
                if (immediateStartedActivityCount == 0) {
                    onAppBackgrounded(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Number of activities that are started but not yet stopped.
     */
    int immediateStartedActivityCount = 0;
    /**
     * Starts false, so the first activity start after launch does not call onAppForegrounded; only
     * a start after onAppBackgrounded does.
     */
    boolean inBackground = false;

    private void onAppForegrounded(Activity activity) {
        inBackground = false;
        // lastBackgroundTime is always set before this runs, because inBackground becomes true
        // only in onAppBackgrounded.
        String formatDate3 = formatRelativeDate(lastBackgroundTime);
        // If the formatted background time does not contain the today_text string resource, the
        // app left on an earlier day, and launchRecord runs again.
        if (!formatDate3.contains(getResources().getString(R.string.today_text))) {
            SimpleTrackHelper.Companion.getInstance().launchRecord();
        }
    }

    private void onAppBackgrounded(Activity activity) {
        inBackground = true;
        lastBackgroundTime = System.currentTimeMillis();
    }

    /**
     * Turns epoch milliseconds into "今天 HH:mm" (today), "昨天 HH:mm" (yesterday) or "yyyy-MM-dd
     * HH:mm", comparing year and day-of-year with the current time in the default time zone.
     */
    public static String formatRelativeDate(long str) {


        Date setTime = new Date(str);
        String format1 = "";
        String formatTime = "";
        SimpleDateFormat format3 = new SimpleDateFormat("yyyy");
        // Pattern "D" gives the day of the year, from 1 to 366, which is what the comparison below
        // uses.
        int y1 = Integer.valueOf(format3.format(setTime));
        format3 = new SimpleDateFormat("D");
        int d1 = Integer.valueOf(format3.format(setTime));

        Date systemTime = new Date(System.currentTimeMillis());
        format3 = new SimpleDateFormat("yyyy");
        int y2 = Integer.valueOf(format3.format(systemTime));
        format3 = new SimpleDateFormat("D");
        int d2 = Integer.valueOf(format3.format(systemTime));
        // Year-boundary case. For example, a time on day 366 of a leap year and a current time on
        // day 1 of the next year give "昨天". Any other pair of days across that one-year gap gets
        // no label.
        if (y2 - y1 == 1) {
            boolean isLeapYear = (y1 % 4 == 0 && y1 % 100 != 0) || (y1 % 400 == 0);
            int totalDays = (isLeapYear) ? 366 : 365;
            if (d2 == 1 && d1 == totalDays) {
                format1 = "昨天";
            }
        } else {
            // Outside the one-year gap, only the day-of-year values are compared: a difference of
            // 1 gives "昨天" and 0 gives "今天".
            if (d2 - d1 == 1) {
                format1 = "昨天";
            }
            if (d2 - d1 == 0) {
                format1 = "今天";
            }
        }
        // With no label, the full date and time are returned, for example "2019-03-05 14:20".
        if (TextUtils.isEmpty(format1)) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            formatTime = dateTimeFormat.format(setTime);

        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // With a label, only the clock time follows it, for example "今天 14:20".
            formatTime = format1 + " " + timeFormat.format(setTime);

        }

        return formatTime;
    }
}
