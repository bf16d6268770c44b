/*
 * Base for native handlers called from hybrid containers. Each addListener call files the caller's
 * ResultCallback under its container and subscribes the handler to that container's lifecycle. On
 * attach, the callbacks filed for that container are disabled and dropped so they no longer
 * deliver results; on detach the list is dropped without disabling them. ResultCallback.dispatch
 * is the gate that enforces this.
 */
package com.ximalaya.ting.android.hybridview.handler;

import android.support.annotation.CallSuper;

import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.LifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * HybridView事件处理器基类，按容器记录回调
 */
public abstract class BaseHandler extends LifeCycleListener.LifeCycleAdapter {

    /**
     * WeakHashMap holds its keys weakly, so a container no longer referenced elsewhere does not
     * keep its callback list alive.
     */
    private WeakHashMap<HybridContainer, LinkedList<ResultCallback>> listenersByTarget =
            new WeakHashMap<HybridContainer, LinkedList<ResultCallback>>();

    public BaseHandler() {
    }

    /**
     * Overrides must call super, or their callbacks are never filed and so never disabled on
     * attach. Null callbacks are stored too and later skipped.
     */
    @CallSuper
    public void addListener(final HybridContainer container, JSONObject args, final ResultCallback callback, Component comp, String url) {
        container.addLifeCycleListener(this);
        LinkedList<ResultCallback> listeners = listenersByTarget.get(container);
        if (listeners == null) {
            listeners = new LinkedList<>();
            listenersByTarget.put(container, listeners);
        }
        listeners.add(callback);
    }

    @Override
    @CallSuper
    public void onAttach(HybridContainer newContainer) {
        // Example: a callback is added, then the same container attaches again. The list is
        // removed and each callback disabled, so a later dispatch from the handler does nothing.
        LinkedList<ResultCallback> list = listenersByTarget.remove(newContainer);
        if (list != null && list.size() > 0) {
            for (ResultCallback cb : list) {
                if (cb != null) {
                    cb.disable();
                }
            }
        }
    }

    @Override
    @CallSuper
    public void onDetach(HybridContainer oldContainer) {
        // Callbacks keep their enabled flag here, so any still held by the handler can still
        // deliver.
        listenersByTarget.remove(oldContainer);
    }

    /**
     * 该方法将不再建议使用，请复写 {@link BaseHandler#addListener(HybridContainer, JSONObject, ResultCallback, Component, String)} 方法
     */
    @Deprecated
    public NativeResponse handle(HybridContainer hybridView, JSONObject args, Component comp, String url) {
        // Default result when a subclass does not override this entry point.
        return null;
    }

    public static abstract class ResultCallback {

        /**
         * Starts true and only ever changes to false; nothing turns it back on.
         */
        private boolean enabled = true;

        protected boolean isEnabled() {
            return enabled;
        }

        protected void disable() {
            enabled = false;
        }

        /**
         * Final so the enabled check cannot be bypassed; a disabled callback drops the response
         * silently.
         */
        public final void dispatch(final NativeResponse response) {
            if (isEnabled()) {
                onResult(response);
            }
        }

        protected abstract void onResult(NativeResponse response);
    }
}
