/*
 * Checks a server for a newer app version, then offers, downloads and installs the new APK for an
 * activity. checkVersion sends the request and turns the answer into a Message posted to this
 * Handler. handleMessage then shows a toast, shows a normal or forced upgrade dialog, or starts a
 * silent download. Every download path passes through checkNetworkAndDownload and downloadApk,
 * which write the file under getDownloadDir and report progress to a notification and to local
 * broadcasts. On completion, installApk asks the user to install, checking the unknown-sources
 * permission first on Android 8.0 and later. The shared finishOnInstall flag is set in
 * handleMessage and later decides whether dialogs can be dismissed and whether the activity
 * finishes once the installer is launched.
 */
package com.ximalaya.xmlyeducation.app.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.ting.android.request.KeyProvider;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.Result;
import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.client.ApiRequest;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.apkupdate.CheckVersionResultBean;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadManager;
import com.ximalaya.xmlyeducation.service.download.DownloadStatusListener;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.upgrade.UpgradeAppDialogFragment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateManager extends Handler {
    /**
     * Held softly so this manager does not keep the activity alive; each entry point reads it
     * again and stops when it has been cleared.
     */
    private SoftReference<AppCompatActivity> activityRef;
    /**
     * Values for msg.what; handleMessage maps each one to a toast, a dialog or a download.
     */
    public final int MSG_UPGRADE = 10;
    public final int MSG_DOWNLOAD_SILENT = 11;
    public final int MSG_FORCE_UPGRADE = 12;
    public final int MSG_NO_UPDATE = 13;

    //升级完成之后是否关闭app
    private boolean finishOnInstall = false;

    public final int DELAY_MS = 1000;
    /**
     * 点击下载之后需要显示通知
     */
    @NonNull
    private DownloadNotifier notifier;

    /**
     * The Handler superclass binds to the Looper of the constructing thread, which then runs
     * handleMessage. The notifier created here also registers the notification channel on Android
     * 8.0 and later.
     */
    public UpdateManager(@NonNull AppCompatActivity activity) {
        activityRef = new SoftReference<>(activity);
        notifier = new DownloadNotifier(activity);
    }


    @Override
    public void handleMessage(Message msg) {
        // Returns without any UI work if the activity is gone, because every branch below needs
        // it.
        if (activityRef == null) {
            return;
        }
        final AppCompatActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // MSG_NO_UPDATE is handled before reading msg.obj because checkVersion posts that code
        // without a payload.
        if (msg.what == MSG_NO_UPDATE) {
            finishOnInstall = false;
            showLatestToast(activity);
            return;
        }
        CheckVersionResultBean data = (CheckVersionResultBean) msg.obj;
        if (data == null) {
            return;
        }
        final String downloadUrl = data.getDownload();
        switch (msg.what) {
            case MSG_UPGRADE:
                finishOnInstall = false;
                showUpgradeDialog(downloadUrl, activity, msg.arg1, data.getUpgradeDesc());
                break;
            case MSG_FORCE_UPGRADE:
                // Forced and silent paths set the flag to true, so the install dialog cannot be
                // dismissed and the activity finishes after the installer opens.
                finishOnInstall = true;
                showForceUpgradeDialog(downloadUrl, activity, data.getUpgradeDesc());
                break;
            case MSG_DOWNLOAD_SILENT:
                finishOnInstall = true;
                requestDownload(downloadUrl, activity);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is made non-cancelable, so back presses and outside touches do not dismiss it.
     * The download starts only from its click listener.
     */
    private void showUpgradeDialog(@NonNull final String downloadUrl, @NonNull final AppCompatActivity activity, int updateCount, @NonNull String upgradeDesr) {
        UpgradeAppDialogFragment dialogFragment = UpgradeAppDialogFragment.Companion.newInstance(upgradeDesr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDownload(downloadUrl, activity);
            }
        });
        dialogFragment.setCancelable(false);
        dialogFragment.show(activity.getSupportFragmentManager(), "com.ximalaya.xmlyeducation.app.update.UpdateManager.TagUpgradeDialogFragment");
    }

    /**
     * Shared by the normal, forced and silent paths, so all of them go through the same network
     * check.
     */
    private void requestDownload(@NonNull String downloadUrl, @NonNull AppCompatActivity activity) {
        checkNetworkAndDownload(downloadUrl, activity);
    }


    /**
     * Uses the longer factory overload, passing empty strings and false for the other arguments.
     * Like the normal dialog, it is non-cancelable and starts the download only on click.
     */
    private void showForceUpgradeDialog(@NonNull final String downloadUrl,
                                        @NonNull final AppCompatActivity activity,
                                        @NonNull String upgradeDesr) {
        UpgradeAppDialogFragment dialogFragment = UpgradeAppDialogFragment.Companion.newInstance("", upgradeDesr, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDownload(downloadUrl, activity);
            }
        });
        dialogFragment.setCancelable(false);
        dialogFragment.show(activity.getSupportFragmentManager(), "com.ximalaya.xmlyeducation.app.update.UpdateManager.TagUpgradeDialogFragment");
    }

    private void showLatestToast(Activity activity) {
        ToastUtils.showToast(activity, "当前已经是最新版，无需更新", Toast.LENGTH_SHORT);
    }


    /**
     * 检查网络状态
     */
    private void checkNetworkAndDownload(@NonNull final String downloadUrl, @NonNull final AppCompatActivity activity) {
        // When DataFlowGuard allows data use, the download starts at once. Otherwise its dialog is
        // shown, and downloadApk runs only from the confirm listener; no negative listener is
        // given.
        if (DataFlowGuard.isDataFlowAllowed()) {
            downloadApk(downloadUrl, activity);
        } else {
            DataFlowGuard.showDataDialog(activity, 10002, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadApk(downloadUrl, activity);
                }
            }, null);

        }
    }

    /**
     * 下载升级包
     */

    private void downloadApk(final String downloadUrl, final Activity activity) {
        // Checked again because this can run from a click long after handleMessage verified the
        // activity.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        DownloadManager downloadManager = DownloadManager.getInstance(activity.getApplicationContext());
        String versionName = DeviceInfoUtil.getAppVersion();
        // Builds the file name from the installed version: "2.3.1" gives "2.3.1.apk", and "2.3."
        // gives "2.3.apk" without a doubled dot.
        if (!TextUtils.isEmpty(versionName)) {
            if (versionName.endsWith(".")) {
                versionName = new StringBuilder().append(versionName).append("apk").toString();
            } else {
                versionName = new StringBuilder().append(versionName).append(".apk").toString();
            }
        } else {
            versionName = "1.apk";
        }
        // getDownloadDir always ends in "/", so this gives a path such as
        // ".../apkdownloadlist/2.3.1.apk".
        final String apkPath = getDownloadDir() + versionName;

        final ProportionalDialog.DialogBuilder dialogBuilder = new ProportionalDialog.DialogBuilder(activity);
        if (finishOnInstall) {
            dialogBuilder.setCancelable(false);
        }

        // 点击开始下载后显示下载进度通知
        notifier.showProgress();

        // One set of intents per download. The start broadcast goes out before the download
        // begins, and the finish broadcast is sent on both completion and error, so receivers see
        // each start matched by a finish.
        final UpgradeIntents intents = new UpgradeIntents();
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.sendBroadcast(intents.getStartIntent());
        downloadManager.startDownload(downloadUrl, apkPath, new DownloadStatusListener() {
            @Override
            protected void onCompleted(BaseDownloadTask task) {
                notifier.cancel();
                localBroadcastManager.sendBroadcast(intents.getFinishIntent());
                // The activity is read again from the reference at completion rather than
                // captured. installApk returns early if BaseActivity.isActivityAlive rejects it.
                installApk(apkPath, activityRef.get());
            }

            @Override
            protected void onError(BaseDownloadTask task, Throwable e) {
                super.onError(task, e);
                localBroadcastManager.sendBroadcast(intents.getFinishIntent());
                notifier.cancel();
            }

            @Override
            protected void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.onProgress(task, soFarBytes, totalBytes);
                // The 100. literal makes the division floating point, so 512 of 2048 bytes gives
                // 25.0, truncated to 25, where integer division would give 0.
                int progress = (int) (soFarBytes * 100. / totalBytes);
                notifier.updateProgress(progress);
                // The broadcast carries the same percentage as the notification, with a fixed
                // maximum of 100.
                localBroadcastManager.sendBroadcast(intents.buildProgressIntent(progress, 100));
            }
        });
    }

    /**
     * 开启未知来源安装权限设置页
     */
    private void openInstallSettings(@NonNull Context context) {
        // Returns without doing anything below API 23. In this class it is reached only when
        // canInstallApks returned false, which happens only on Android 8.0 and later.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        Intent intent = new Intent(
                android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The "package:" URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        // A failure to open the settings screen is printed instead of crashing the click handler.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 安卓8.0 判断是否已有未知来源应用安装权限
     */
    private boolean canInstallApks(@NonNull Context context) {
        // Before Android 8.0 there is no per-app install permission, so the answer is true. From
        // 8.0 on, PackageManager.canRequestPackageInstalls decides.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;
        else
            return context.getPackageManager().canRequestPackageInstalls();
    }


    /**
     * Shows a confirmation dialog whose positive button launches the system installer on the
     * downloaded file. Without install permission, it shows an explanation dialog instead and
     * returns, and the user must tap again after granting access.
     */
    private void installApk(final String apkPath, final Activity activity) {
        if (!BaseActivity.isActivityAlive(activity)) {
            return;
        }
        final File apkFile = new File(apkPath);
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
        String message = "";
        // On forced and silent paths the dialog cannot be dismissed, and no negative button is
        // added below, so the only choice is to install.
        if (finishOnInstall) {
            builder.setCancelable(false);
            message = "";
        }
        builder.setMessage(message).setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canInstallApks(activity.getApplicationContext())) {
                    new CustomDialog.DialogBuilder(activity).setTitle("").setMessage("在Android 8.0及以上的系统中 安装应用需要您手动授权，请在接下来的页面中授权。并返回重试").setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openInstallSettings(activity);
                        }
                    }).show();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileUtils.getUriForFile turns the file into a URI for the installer, which
                // ACTION_VIEW opens with the APK MIME type.
                Uri apkUri = FileUtils.getUriForFile(MainApplication.getInstance(), apkFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                activity.startActivity(intent);
                // For forced and silent upgrades the activity finishes once the installer has been
                // started.
                if (finishOnInstall) {
                    //关闭app
                    activity.finish();
                }
            }
        });

        // Only optional upgrades get a negative button, and it simply closes the dialog.
        if (!finishOnInstall) {
            builder.setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        builder.show();
    }

    /**
     * Cached download directory path, computed on the first call to getDownloadDir and reused
     * afterwards.
     */
    private static String downloadDir = "";

    /**
     * 下载升级包存储的地方
     */
    public final static String getDownloadDir() {
        // The path is built from the app's external files directory plus "apkdownloadlist". A
        // trailing "/" is ensured so callers can append a file name directly.
        if (TextUtils.isEmpty(downloadDir)) {

            File file = new File(
                    MainApplication.getInstance().getExternalFilesDir(null),
                    "apkdownloadlist");

            if (file.toString().endsWith("/")) {
                downloadDir = file.toString();
            } else {
                downloadDir = file.toString() + "/";
            }
        }
        return downloadDir;
    }


    /**
     * Quiet check: filter is true and there is no callback, so an up-to-date or empty answer
     * produces no toast.
     */
    public void checkUpdate() {
        checkVersion(true, null);
    }


    /**
     * filter is sent to the server and also used here. When it is true, both the "same version"
     * and the "no usable data" answers return with no message and no callback. The device, the
     * filter, the installed version when known, and the current time in milliseconds are sent as
     * parameters, with caching disabled.
     */
    public void checkVersion(final boolean filter, final UpdateCallback callback) {
        final String key = "";
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("filter", "" + filter);
        final String version = DeviceInfoUtil.getAppVersion();
        if (!TextUtils.isEmpty(version)) {
            params.put("version", version);
        }
        params.put(key, "" + System.currentTimeMillis());
        ApiRequest infoRequest = ApiRequest.create(getVersionUrl(), CachePolicy.DISABLED, CheckVersionResultBean.class, params);
        List<Pair<String, String>> headers = infoRequest.getHeaders();
        // The request's header list may be null, so a new one is made before the Cookie, Cookie2
        // and User-Agent headers are appended and set back.
        if (headers == null) {
            headers = new ArrayList<>();
        }
        headers.add(new Pair<>("Cookie", WebHeaders.getCookie()));
        headers.add(new Pair<>("Cookie2", "$version=1"));
        headers.add(new Pair<>("User-Agent", WebHeaders.getUserAgent()));
        infoRequest.setHeaders(headers);
        // The HTTP client is taken from the application's service registry under the name "http".
        HttpClient httpClient = (HttpClient) MainApplication.getInstance().getService("http");
        httpClient.execute(infoRequest, new RequestListener() {
            @Override
            public void onStart(KeyProvider keyProvider) {

            }

            @Override
            public void onProgress(KeyProvider keyProvider, long l, long l1) {

            }

            @Override
            public void onSuccess(KeyProvider req, Result resp) {
                // Drops the answer if the activity is gone, so no message is posted.
                if (activityRef.get() == null) return;
                Message message = new Message();
                CheckVersionResultBean data = (CheckVersionResultBean) ((HttpResponse) resp).getBody();
                // An update needs both a download URL and a version from the server; anything else
                // is treated as no update.
                if (data != null && (!TextUtils.isEmpty(data.getDownload())) && !TextUtils.isEmpty(data.getVersion())) {
                    //返回的版本号一样
                    if (data.getVersion().equalsIgnoreCase(version)) {
                        new File(UpdateManager.getDownloadDir() + version).deleteOnExit();
                        if (filter) {
                            return;
                        }
                        // This branch sends its own message and returns, so the sendMessage at the
                        // end is not reached twice.
                        message.what = MSG_NO_UPDATE;
                        UpdateManager.this.sendMessage(message);
                        if (callback != null) {
                            callback.onUpdateChecked(false);
                        }
                        return;
                    }
                    // isForceUpdate picks the forced or normal dialog. The bean is attached so
                    // handleMessage can read the URL and description.
                    message.what = data.isForceUpdate() ? MSG_FORCE_UPGRADE : MSG_UPGRADE;
                    message.obj = data;
                    if (callback != null) {
                        callback.onUpdateChecked(true);
                    }
                } else {
                    if (filter) {
                        return;
                    }
                    message.what = MSG_NO_UPDATE;
                    if (callback != null) {
                        callback.onUpdateChecked(false);
                    }
                }
                // Posting instead of showing UI here means the dialogs and toast run in
                // handleMessage on this handler's thread, whichever thread delivered onSuccess.
                UpdateManager.this.sendMessage(message);
            }

            @Override
            public void onFailure(KeyProvider req, Result resp) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * onUpdateChecked is called before the matching message is posted. It gets true when an
     * upgrade message follows and false when the answer means no update.
     */
    public interface UpdateCallback {
        boolean onUpdateChecked(boolean hasUpdate);

        void onError();
    }

    private String getVersionUrl() {
        return NetworkManager.Companion.getInstance().getApiUrl() + "/v1/mobile/version";
    }

    /**
     * Shows a single ongoing progress notification under id 1. Because showProgress,
     * updateProgress and cancel all use that id, updates replace one entry and cancel removes it.
     * The builder is held softly and rebuilt with the same settings if it has been collected. On
     * Android 8.0 and later the constructor registers a low-importance channel with lights,
     * vibration and sound turned off.
     */
    private static class DownloadNotifier {

        /**
         * NotificationManager
         */
        @NonNull
        final NotificationManagerCompat manager;
        /**
         * NotificationCompat.Builder
         */
        @Nullable
        private SoftReference<NotificationCompat.Builder> builderRef;
        /**
         * 最大进度
         */
        private int maxProgress = 100;
        /**
         * 当前进度
         */
        private int progress = 0;
        @NonNull
        private Context context;

        DownloadNotifier(@NonNull Context ctx) {
            this.context = ctx;
            this.manager = NotificationManagerCompat.from(ctx);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DOWNLOAD_NOTIFICATION,
                            "", NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setSound(null, null);
                    manager.createNotificationChannel(channel);
                }
            }
        }

        /**
         * 下载进度通知渠道id
         */
        private final static String CHANNEL_ID_DOWNLOAD_NOTIFICATION = "com.ximalaya.xmlyeducation.app.update.UpdateManager.$DownloadNotificationManager.CHANNEL_ID_DOWNLOAD_NOTIFICATION";

        @NonNull
        public Context getContext() {
            return this.context;
        }

        @NonNull
        private Notification buildNotification(int progress, int maxProgress) {

            NotificationCompat.Builder builder;
            // The first build fills in the fields' default 0 of 100. Every call then overrides the
            // progress with its own arguments.
            if (builderRef == null || builderRef.get() == null) {
                builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID_DOWNLOAD_NOTIFICATION)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                        .setProgress(this.maxProgress, this.progress, false)
                        .setContentTitle("下载中请稍候")
                        .setOngoing(true);
                builderRef = new SoftReference<>(builder);
            } else {
                builder = builderRef.get();
            }
            return builder
                    .setProgress(maxProgress, progress, false)
                    .build();
        }

        /**
         * Shows the notification at the stored progress, 0 out of 100, when a download starts.
         */
        public void showProgress() {
            manager.notify(1, buildNotification(this.progress, this.maxProgress));
        }

        public void cancel() {
            manager.cancel(1);
        }

        /**
         * Only the passed value changes; the stored progress and maxProgress fields stay at 0 and
         * 100.
         */
        public void updateProgress(@IntRange(from = 0, to = 100) int progress) {
            manager.notify(1, buildNotification(progress, this.maxProgress));
        }
    }

    /**
     * Holds the broadcast action and extra key names, plus one start, one finish and one progress
     * Intent per instance. buildProgressIntent overwrites the extras on the same Intent object
     * each time instead of creating a new one.
     */
    public static final class UpgradeIntents {
        public static String ACTION_DOWNLOAD_START;
        public static String ACTION_DOWNLOAD_FINISH;
        public static String ACTION_DOWNLOAD_PROGRESS;
        public static String EXTRA_PROGRESS;
        public static String EXTRA_MAX;
        static {
            ACTION_DOWNLOAD_START = "";
            ACTION_DOWNLOAD_FINISH = "";
            ACTION_DOWNLOAD_PROGRESS = "com.ximalaya.xmlyeducation.app.update.UpdateManager.$UpgradeBroadcastIntents.action.DownloadProgress";
            EXTRA_PROGRESS = "com.ximalaya.xmlyeducation.app.update.UpdateManager.$UpgradeBroadcastIntents.key.progress";
            EXTRA_MAX = "com.ximalaya.xmlyeducation.app.update.UpdateManager.$UpgradeBroadcastIntents.key.MAX";
        }

        @NonNull
        private Intent startIntent;
        @NonNull
        private Intent finishIntent;
        @NonNull
        private Intent progressIntent;

        public UpgradeIntents() {
            this.startIntent = new Intent();
            this.startIntent.setAction(ACTION_DOWNLOAD_START);
            this.finishIntent = new Intent();
            this.finishIntent.setAction(ACTION_DOWNLOAD_FINISH);
            this.progressIntent = new Intent();
            this.progressIntent.setAction(ACTION_DOWNLOAD_PROGRESS);
        }

        @NonNull
        public Intent getStartIntent() {
            return startIntent;
        }

        @NonNull
        public Intent getFinishIntent() {
            return finishIntent;
        }

        @NonNull
        public Intent buildProgressIntent(int progress, int max) {
            progressIntent.putExtra(EXTRA_MAX, max);
            progressIntent.putExtra(EXTRA_PROGRESS, progress);
            return progressIntent;
        }
    }
}
