/*
 * Reports that a single bridge action failed, carrying the failing action's name as function
 * alongside the message.
 */
package com.ximalaya.ting.android.hybridview.exception;

/**
 * 某个 action 执行失败，function 为出错的 action
 */
public class ActionException extends BridgeException {
    private final String function;

    public ActionException(String message, String function) {
        super(message);
        this.function = function;
    }

    public String getFunction() {
        return function;
    }
}
