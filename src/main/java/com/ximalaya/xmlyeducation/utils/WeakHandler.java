/*
 * Handler that passes each message to a listener held only weakly, so queued messages do not keep
 * the listener reachable; after it is collected, messages are dropped.
 */
package com.ximalaya.xmlyeducation.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    /**
     * The implicit Handler() binds to the calling thread's Looper, so the handler must be created
     * on a thread that has one.
     */
    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MessageListener listener = listenerRef.get();
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }

}
