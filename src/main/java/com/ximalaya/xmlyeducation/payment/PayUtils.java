/*
 * Starts an Alipay payV2 call on a new thread and posts the result map to the given Handler as a
 * Message with what set to 1.
 */
package com.ximalaya.xmlyeducation.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class PayUtils {
    public static void pay(String payInfo, final Activity activity, final Handler handler) {
        // Every backslash is removed from the order string before it is passed to Alipay.
        final String info = payInfo.replace("\\", "");
        System.out.println("PayUtils       info= " + info);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String,String> resultMap = new PayTask(activity).payV2(info, true);
                System.out.println("PayUtils       result= " + resultMap.toString());
                Message msg = new Message();
                // The value 1 is the only code sent, and the receiving Handler reads the result
                // map from obj.
                msg.what = 1;
                msg.obj = resultMap;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
}
