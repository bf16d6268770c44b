/*
 * Marks a failure to write a component to the database, as a narrower kind of component store
 * failure; the second constructor keeps the underlying cause.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.registry.cache.ComponentStoreException;

/**
 * 组件写入数据库失败
 */
public class ComponentSaveException extends ComponentStoreException {
    public ComponentSaveException() {
    }

    public ComponentSaveException(Throwable cause) {
        super(cause);
    }
}
