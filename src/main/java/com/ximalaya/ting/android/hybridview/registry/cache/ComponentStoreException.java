/*
 * Base failure for storing a component; the cause constructor wraps the underlying error.
 */
package com.ximalaya.ting.android.hybridview.registry.cache;

/**
 * 组件存储失败
 */
public class ComponentStoreException extends Exception {
    public ComponentStoreException() {
    }

    public ComponentStoreException(Throwable cause) {
        super(cause);
    }
}
