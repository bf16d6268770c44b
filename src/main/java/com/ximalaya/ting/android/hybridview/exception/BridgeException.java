/*
 * Base exception for bridge call failures; subclasses narrow the cause.
 */
package com.ximalaya.ting.android.hybridview.exception;

/**
 * 桥接调用失败的基类
 */
public class BridgeException extends Exception {
    public BridgeException(String message) {
        super(message);
    }
}
