/*
 * Bridge failure raised when a requested service is not available.
 */
package com.ximalaya.ting.android.hybridview.exception;

/**
 * 服务不可用
 */
public class ServiceException extends BridgeException {
    public ServiceException(String message) {
        super(message);
    }
}
