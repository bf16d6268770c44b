/*
 * Bridge failure raised when call arguments are not valid.
 */
package com.ximalaya.ting.android.hybridview.exception;

/**
 * 参数不合法
 */
public class InvalidParamException extends BridgeException {
    public InvalidParamException(String message) {
        super(message);
    }
}
