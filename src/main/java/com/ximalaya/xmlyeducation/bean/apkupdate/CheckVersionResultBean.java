package com.ximalaya.xmlyeducation.bean.apkupdate;

/**
 * Reply of the version check: the latest version and where to download it.
 */
public class CheckVersionResultBean {
    private String version;
    private String download;
    private boolean forceUpdate;
    private String upgradeDesc;

    public String getVersion() {
        return version;
    }

    public String getDownload() {
        return download;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }
}
