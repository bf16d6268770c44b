package com.ximalaya.ting.android.hybridview.registry.loader;

/**
 * 一次加载（安装或同步）的结果。errorCode：0 成功，2 超时，3 网络中断可重试，4 下载失败，
 * 5 安装失败，6 正在同步中，7 没有可用的组件包
 */
public class LoadedComponent {
    private int errorCode;

    public LoadedComponent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
