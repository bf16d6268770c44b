/*
 * Shows a launch screen that fades in, asks for phone-state and storage permissions, sets up
 * shared SDKs and then opens the first real screen. Two steps must both finish before it leaves.
 * One is the fade plus a one-second delay delivered through a WeakHandler. The other is the
 * permission-guarded SDK setup that PermissionAspect runs through SplashPermissionInvoker. The
 * AtomicInteger counts these steps down, and navigateToHome acts only at zero with initialized
 * set, so whichever step ends last performs the launch.
 */
package com.ximalaya.xmlyeducation.pages.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.clean.manager.CleanManager;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.permissions.NeedsPermission;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.xmplaysdk.video.VideoPlayerHelper;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseNoToolbarLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.utils.WeakHandler;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;

import java.lang.annotation.Annotation;
import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SplashActivity extends BaseNoToolbarLoaderActivity implements WeakHandler.MessageListener {

    /**
     * Starts at 2, one per step, and each navigateToHome call takes one off. Example: a grant
     * gives 2→1 in initializeSdks, then the delayed message gives 1→0 and launches. Values below
     * zero never launch, since only exactly zero passes the check.
     */
    private AtomicInteger pendingCount;
    private WeakHandler handler;
    /**
     * Set only in initializeSdks; while it is false navigateToHome never launches, so a refused
     * permission leaves the splash showing with the exit dialog.
     */
    private boolean initialized;

    public SplashActivity() {
        super();
        this.pendingCount = new AtomicInteger(2);
        this.initialized = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The handler must exist before the animation starts, because the animation's end listener
        // posts to it.
        this.handler = new WeakHandler(this);
        // Starts the permission check, which leads into initializeSdks when the aspect proceeds;
        // the counter lets this step and the fade finish in either order.
        this.b();
        this.startSplashAnimation();

    }

    /**
     * Fades the whole content root from transparent to opaque over 2000 ms, then queues message 1
     * a further 1000 ms later, so this step ends about 3 s after onCreate.
     */
    private void startSplashAnimation() {
        View splashView = this.findViewById(android.R.id.content);
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(2000L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                SplashActivity.this.handler.sendEmptyMessageDelayed(1, 1000L);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashView.startAnimation(animation);
    }

    /**
     * Handles request 291, the code declared on b's NeedsPermission. A non-zero result shows a
     * dialog that cannot be cancelled, and its only button leaves through onBackPressed.
     */
    @Override
    public void onPermissionResult(int requestCode, int permissionGrantedResult, Object... objects) {
        super.onPermissionResult(requestCode, permissionGrantedResult, objects);
        if (requestCode == 291) {
            if (permissionGrantedResult != 0) {
                CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(this);
                dialogBuilder.setTitle("您取消了授权，导致应用无法正确运行，请退出后重试并且授权给应用");
                dialogBuilder.setCancelable(false).setNegativeButton("退出应用", new View.OnClickListener() {
                    public void onClick(View v) {
                        SplashActivity.this.onBackPressed();
                    }
                }).show();
            }

            // This runs only when access was refused, since on a grant initializeSdks counts the
            // step. Navigation also needs initialized, which only initializeSdks sets.
            if (permissionGrantedResult != 0) {
                this.navigateToHome();
            }
        }

    }

    /**
     * Ignores the message's contents, so each delivered message counts as one finished step.
     */
    public void onMessage(Message msg) {
        this.navigateToHome();
    }

    // AspectJ 织入：由 PermissionAspect 检查权限后再执行 initializeSdks；方法名按 "b" 反射查找注解
    @NeedsPermission(
            requestCode = 291,
            permissions = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"},
            proceedOnGrant = true
    )
    private void b() {
        // Packs the activity and the runtime join point into the closure state that
        // SplashPermissionInvoker.run reads back by index 0 and 1, so the order in args must
        // match.
        try {
            JoinPoint methodJoinPoint = Factory.makeJP(joinPoint, this, this);
            PermissionAspect permissionAspect = PermissionAspect.getInstance();
            Object[] args = {this, methodJoinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new SplashPermissionInvoker(args).linkClosureAndJoinPoint(69648);
            // The annotation is read reflectively once and cached in a static field, so later
            // calls skip the lookup.
            Annotation annotation = permissionAnnotation;
            if (annotation == null) {
                annotation = SplashActivity.class.getDeclaredMethod("b").getAnnotation(NeedsPermission.class);
                permissionAnnotation = annotation;
            }
            permissionAspect.aroundRequestPermission(proceedingJoinPoint, (NeedsPermission) annotation);
        } catch (Throwable thrown) {
            // Rethrows whatever the advice throws, checked exceptions included, without wrapping
            // it.
            throw rethrow(thrown);
        }
    }

    /**
     * Reached only through the closure after the aspect proceeds. initialized is set first so that
     * the navigateToHome call at the end can launch. The same system-info string goes to the HTTP
     * client, the video player and the cache name, and then config is refreshed and the hybrid
     * environment set up.
     */
    static final void initializeSdks(SplashActivity splashActivity, JoinPoint joinPoint) {
        splashActivity.initialized = true;
        MainApplication mainApplication = MainApplication.instance();
        HttpClient httpClient = (HttpClient) mainApplication.getService("http");
        String systemInfo = DeviceInfoUtil.getSystemInfo(MainApplication.getInstance());
        httpClient.setSystemInfo(systemInfo);
        VideoPlayerHelper.init(MainApplication.getInstance(), DeviceInfoUtil.getSystemInfo(MainApplication.getInstance()));
        CleanManager.setCacheName(DeviceInfoUtil.getSystemInfo(MainApplication.getInstance()));
        ((ConfigService) mainApplication.getService("config")).refresh();
        splashActivity.initHybridView();
        splashActivity.navigateToHome();
    }

    /**
     * Picks the first screen once both steps are done. A signed-out user gets the login route, a
     * signed-in user whose learningStagesId is 0 or -1 gets study_class, and anyone else gets
     * main. The route becomes the host of a VIEW intent on the app's scheme, tagged with
     * switch_source set to splash, and the splash finishes so Back does not return to it.
     */
    private void navigateToHome() {
        this.pendingCount.getAndDecrement();
        if (this.pendingCount.get() == 0 && this.initialized) {
            AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
            String html = "";
            if (accountDelegate.isLogin()) {
                if (accountDelegate.currentAccount().getUserInfo().learningStagesId == 0 || accountDelegate.currentAccount().getUserInfo().learningStagesId == -1) {
                    html = "study_class";
                } else {
                    html = "main";
                }
            } else {
                html = "login";
            }

            Intent i = new Intent("android.intent.action.VIEW", Uri.parse("bily://" + html));
            i.putExtra("switch_source", "splash");
            this.startActivity(i);
            this.finish();
        }

    }

    private void initHybridView() {
        HybridEnv.setApplication(MainApplication.getInstance());
        HybridEnv.setDebug(false);
        HybridEnv.setAppName(DeviceInfoUtil.getUserAgent());
    }

    /**
     * Casts to an unchecked type parameter so a checked Throwable leaves without being declared;
     * the RuntimeException return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart joinPoint;
    private static Annotation permissionAnnotation;

    static {
        // Runs at class load, before any instance exists, so makeJP in b always has the static
        // part it needs.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SplashActivity.java", SplashActivity.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkPermissionsWrap", "com.ximalaya.xmlyeducation.pages.splash.SplashActivity", "", "", "", "void"), 120);
    }
}
