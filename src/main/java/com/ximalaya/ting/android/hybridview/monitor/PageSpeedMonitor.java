/*
 * Times page loads: start records the clock and a label, markLoaded logs the elapsed time once,
 * and reset restores the defaults for reuse.
 */
package com.ximalaya.ting.android.hybridview.monitor;

import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.Component;

/**
 * 记录一个页面从开始加载到加载完成的耗时
 */
public class PageSpeedMonitor {
    /**
     * -1 means unset; startTime at -1 also means no load is pending.
     */
    private long e2eStartTime = -1;
    private long startTime = -1;
    private boolean loadedFromLocal = true;
    private String page;

    public void reset() {
        e2eStartTime = -1;
        startTime = -1;
        loadedFromLocal = true;
        page = null;
    }

    public void setE2EStartTime(long time) {
        e2eStartTime = time;
    }

    public void setLoadedFromLocal(boolean local) {
        loadedFromLocal = local;
    }

    /**
     * @param page 组件页面 id，普通网页为 url
     */
    public void start(Component component, String page) {
        startTime = System.currentTimeMillis();
        // Component pages are labelled id/page, for example "a/home"; plain pages keep the url.
        this.page = component == null ? page : component.getId() + "/" + page;
    }

    /**
     * 只记录 start 之后的第一次完成
     */
    public void markLoaded() {
        if (startTime < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // With start at 1000 and load at 1350 this logs 350ms; the e2e part appears only when an
        // end-to-end start time above zero was set.
        Log.i("PageSpeedMonitor", page + " loaded in " + (now - startTime) + "ms"
                + (e2eStartTime > 0 ? ", e2e " + (now - e2eStartTime) + "ms" : "")
                + (loadedFromLocal ? ", local" : ", synced"));
        // Clearing startTime makes later calls do nothing until start runs again.
        startTime = -1;
    }
}
