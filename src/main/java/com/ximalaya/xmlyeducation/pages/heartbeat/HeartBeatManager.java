/*
 * Runs two repeating background jobs: a tracking upload every 5 seconds and a heartbeat request
 * every 30 seconds, with both starting immediately. startHeartBeat starts both jobs, each on a new
 * single-thread scheduled executor, so each call adds another pair of schedules. Each heartbeat
 * tick checks login first, then sends the request on an IO thread and logs success or failure on
 * the main thread. The single instance is created lazily by getInstance.
 */
package com.ximalaya.xmlyeducation.pages.heartbeat;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.EducationApi;
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HeartBeatManager {

    public static HeartBeatManager instance;

    /**
     * Creates the instance on the first call, without locking.
     */
    public static HeartBeatManager getInstance() {
        if (instance == null) {
            instance = new HeartBeatManager();
        }
        return instance;
    }

    public void startHeartBeat() {
        // The track upload is scheduled before the heartbeat.
        startTrackUpload();
        // The executor runs this TimerTask as a plain Runnable, with no Timer involved.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        };
        // No reference to this executor is kept, so this class cannot cancel the schedule.
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        // 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        service.scheduleAtFixedRate(task, 0, 30 * 1000, TimeUnit.MILLISECONDS);
    }

    public void sendHeartBeat() {
        LoginController controller = (LoginController) MainApplication.getInstance().getService("account");
        boolean isLogin = controller.isLogin();
        // When the user is logged out, this tick does nothing and the next tick, 30 seconds later,
        // checks again.
        if (!isLogin) {
            return;
        }
        ApiClient apiClient = ApiClient.Companion.getInstance();
        String userId = String.valueOf(XiMaCookieManager.Companion.getInstance().getUserId());
        // Builds a separate Retrofit from the shared client with only the base URL replaced (the
        // server setting when given), again on every heartbeat.
        EducationApi service = apiClient.createRetrofit().newBuilder()
                .baseUrl(com.ximalaya.xmlyeducation.config.EnvironmentConfig.serverOr("https://heartbeat.example")).build().create(EducationApi.class);
        String accessToken = "YOUR_ACCESS_TOKEN";
        String platform = "android";
        String version = "2.0.1";
        // The last argument passes the fixed string "campus" along with the token, user id,
        // platform and version.
        Single<BaseBean> call = service.sendHeartbeat(accessToken, userId, platform, version, "campus");
        if (call != null) {
            // subscribeOn runs the network call on the IO scheduler wherever it appears in the
            // chain, while observeOn sends the result to the main thread.
            call.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object baseBean) throws Exception {
                            onHeartBeatSuccess((BaseBean)baseBean);
                        }
                        public void onHeartBeatSuccess(BaseBean baseBean) throws Exception {
                            System.out.println("HeartBeat     执行了心跳" + "----" + "成功");
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object baseBean) throws Exception {
                            // Because an error consumer is supplied, a failed heartbeat is only
                            // printed and does not go to RxJava's global error handler.
                            onHeartBeatError((Throwable)baseBean);
                        }
                        public void onHeartBeatError(Throwable throwable) throws Exception {
                            System.out.println("HeartBeat     执行了心跳" + "----" + "失败");
                        }
                    });
        }
    }

    public void startTrackUpload() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs every 5 seconds whether or not the user is logged in.
                SimpleTrackHelper.Companion.getInstance().autoUpload();
            }
        };
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        // 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间  5秒刷新一次
        service.scheduleAtFixedRate(task, 0, 5 * 1000, TimeUnit.MILLISECONDS);
    }
}
