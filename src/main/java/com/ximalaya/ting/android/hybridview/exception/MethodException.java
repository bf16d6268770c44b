/*
 * Bridge failure raised when a call is made the wrong way.
 */
package com.ximalaya.ting.android.hybridview.exception;

/**
 * 调用方式错误
 */
public class MethodException extends BridgeException {
    public MethodException(String message) {
        super(message);
    }
}
