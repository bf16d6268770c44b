package com.ximalaya.ting.android.player.cdn;

import android.net.Uri;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.Logger;
import com.ximalaya.ting.android.player.XMediaplayerJNI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helpers for the CDN quality records of the player's downloads.
 */
public class CdnUtil {
    private static CdnConfigModel cdnConfigModel;

    /**
     * The thresholds of the records; null while no configuration was received, which turns the
     * records off.
     */
    public static CdnConfigModel getCdnConfigModel() {
        return cdnConfigModel;
    }

    /**
     * Rounds to one decimal. A time (isSpeed false) is given in milliseconds and returned in
     * seconds; a speed is kept in its unit.
     */
    public static float oneDecimal(float value, boolean isSpeed) {
        float v = isSpeed ? value : value / 1000f;
        return Math.round(v * 10f) / 10f;
    }

    public static String getUrlIp(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public static String exception2String(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Reports one download record.
     */
    public static void statDownLoadCDN(CdnCollectDataForPlay data, CdnConfigModel config) {
        if (data == null || config == null || config.getNetType() == -1) {
            return;
        }
        Logger.log(XMediaplayerJNI.Tag, "cdn " + data.getType() + " url=" + data.getAudioUrl() + " ip=" + data.getCdnIP()
                + " status=" + data.getStatusCode() + " result=" + data.getDownloadResult() + " connected=" + data.getConnectedTime()
                + "s speed=" + data.getDownloadSpeed() + "KB/s error=" + data.getErrorType() + " reason=" + data.getExceptionReason());
    }
}
