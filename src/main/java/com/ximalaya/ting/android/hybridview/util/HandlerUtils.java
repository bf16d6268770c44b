/*
 * Posts a Runnable to the thread a given Handler runs on; a null handler throws.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.os.Handler;

public class HandlerUtils {
    /**
     * 把任务投递到 handler 所在线程执行
     */
    public static void post(Runnable runnable, Handler handler) {
        handler.post(runnable);
    }
}
