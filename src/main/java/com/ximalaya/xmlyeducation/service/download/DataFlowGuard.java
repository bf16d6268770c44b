/*
 * Decides whether downloads or playback may use mobile data and, when they may not, asks the user
 * through a single tracked dialog. isDataFlowAllowed passes if the local config allows it, if
 * allowDataFlow has already run in this process, or if the network is wifi. showDataDialog decides
 * whether to keep, replace or build the dialog, and buildDialog creates and shows it. The dialog's
 * confirm button calls allowDataFlow, so later checks pass without asking again.
 */
package com.ximalaya.xmlyeducation.service.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.RemoteException;
import android.view.View;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NetworkMonitor;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.service.config.DataFlowConfig;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;

import java.lang.ref.WeakReference;

public class DataFlowGuard {
    /**
     * Set only by allowDataFlow and reset by nothing here, so one confirmation lasts until the
     * process ends.
     */
    private static boolean dataFlowEnabled;
    /**
     * Weak so a tracked dialog does not keep its activity alive; a cleared reference is handled
     * the same as having no dialog.
     */
    private static WeakReference<Dialog> dialogRef;

    public static boolean isDataFlowAllowed() {
        boolean flag;
        DataFlowConfig config = (DataFlowConfig) MainApplication.getInstance().getService(ServiceKeys.localConfigKey);
        try {
            flag = config.isDataFlowEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag || dataFlowEnabled || NetworkMonitor.getInstance(MainApplication.getInstance()).getNetworkType() == NetworkMonitor.ConnectionType.NETWORKTYPE_WIFI.getValue();
    }

    /**
     *
     * @param activity
     * @param type 播放 10001, ;下载 10002
     */
    public static void showDataDialog(Activity activity, int type, View.OnClickListener positiveClick, View.OnClickListener negativeClick) {
        // At most one dialog is tracked. A dialog from another activity is dismissed and replaced.
        // One from the same activity that is still showing is kept, so the type and listeners passed
        // now are not applied; a dismissed one is rebuilt with them.
        if (dialogRef != null){
            Dialog dialog = null;
            if ((dialog = dialogRef.get()) != null) {
                // The dialog's context is cast to ContextWrapper, and its base context is compared
                // with the activity to tell whether this dialog belongs to it.
                if ((((ContextWrapper) dialog.getContext()).getBaseContext() != activity)){
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    dialogRef.clear();
                    buildDialog(activity, type, positiveClick, negativeClick);
                } else {
                    if (!dialog.isShowing()) {
                        buildDialog(activity, type, positiveClick, negativeClick);
                    }
                }
            } else {
                buildDialog(activity, type, positiveClick, negativeClick);
            }
        } else {
            buildDialog(activity, type, positiveClick, negativeClick);
        }
    }

    private  static void buildDialog(Activity activity, int type, final View.OnClickListener positiveClick, final View.OnClickListener negativeClick) {
        // Any type other than 10001 or 10002 leaves the verb empty, so the message and both button
        // labels appear without it.
        String pattern = "";
        if (type == 10001) {
            pattern = "播放";
        } else if (type == 10002) {
            pattern = "下载";
        }

        CustomDialog dialog = new CustomDialog.DialogBuilder(activity)
                .setTitle("提醒")
                .setMessage("非wifi环境"+ pattern +"会占用网络流量，是否继续？")
                .setPositiveButton("继续" + pattern, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Allowing first means a positiveClick that starts a download or playback
                        // already passes isDataFlowAllowed.
                        allowDataFlow();
                        if (positiveClick != null) {
                            positiveClick.onClick(v);
                        }
                    }
                })
                .setNegativeButton("取消" + pattern, negativeClick)
                .show();
        // Only the newest dialog is tracked; showDataDialog reads this reference to decide whether
        // to keep or replace it.
        dialogRef = new WeakReference<>(dialog);
    }

    public static void allowDataFlow() {
        dataFlowEnabled = true;
        // The player manager is switched on as well, so this flag and the player are enabled
        // together.
        XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(true);
    }

}
