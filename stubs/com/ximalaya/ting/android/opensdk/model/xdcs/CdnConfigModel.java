// Stand-in for the audio player SDK's CdnConfigModel (com.ximalaya.ting.android.opensdk, not served):
// when to report slow CDN downloads. netType -1 turns the reports off, 0 is mobile, 1 is Wi-Fi;
// timeouts in seconds, rates in KB/s.
package com.ximalaya.ting.android.opensdk.model.xdcs;

public class CdnConfigModel {
    private int netType = -1;
    private long cdnNotWifiConnectTimeout;
    private long cdnNotWifiAlertRate;
    private long cdnWifiConnectTimeout;
    private long cdnWifiAlertRate;

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public long getCdnNotWifiConnectTimeout() {
        return cdnNotWifiConnectTimeout;
    }

    public void setCdnNotWifiConnectTimeout(long cdnNotWifiConnectTimeout) {
        this.cdnNotWifiConnectTimeout = cdnNotWifiConnectTimeout;
    }

    public long getCdnNotWifiAlertRate() {
        return cdnNotWifiAlertRate;
    }

    public void setCdnNotWifiAlertRate(long cdnNotWifiAlertRate) {
        this.cdnNotWifiAlertRate = cdnNotWifiAlertRate;
    }

    public long getCdnWifiConnectTimeout() {
        return cdnWifiConnectTimeout;
    }

    public void setCdnWifiConnectTimeout(long cdnWifiConnectTimeout) {
        this.cdnWifiConnectTimeout = cdnWifiConnectTimeout;
    }

    public long getCdnWifiAlertRate() {
        return cdnWifiAlertRate;
    }

    public void setCdnWifiAlertRate(long cdnWifiAlertRate) {
        this.cdnWifiAlertRate = cdnWifiAlertRate;
    }
}
