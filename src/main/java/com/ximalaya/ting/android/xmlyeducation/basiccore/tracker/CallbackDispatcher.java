/*
 * A process-wide singleton that turns LevelListener events into parameterless LevelCallback calls
 * on the main thread. EventTracker obtains the listener through getListener, and the app registers
 * one receiver with setListener. Each listener method maps to a number from 1 to 4, and dispatch
 * routes that number to the matching callback method. The event id and tag are dropped on the way.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.tracker;

import android.os.Handler;
import android.os.Looper;

public class CallbackDispatcher {
    
    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static CallbackDispatcher instance = null;
    
    /**
     * At most one receiver is held; setting another one replaces it.
     */
    private LevelCallback callback;
    
    private LevelListener listener = new LevelListener() {

        @Override
        public void onThree(int eventId, String eventTag) {
            onLevelThree(eventId, eventTag);
        }

        @Override
        public void onTwo(int eventId, String eventTag) {
            onLevelTwo(eventId, eventTag);
        }

        @Override
        public void onOne(int eventId, String eventTag) {
            onLevelOne(eventId, eventTag);
        }

        @Override
        public void onFour(int eventId, String eventTag) {
            onLevelFour(eventId, eventTag);
        }

    };

    /**
     * Synchronized, so threads racing on the first call still share a single instance.
     */
    public synchronized static CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher();
        }
        return instance;
    }
    
    /**
     * A null argument stops delivery, because dispatch returns early when no callback is set.
     */
    public void setListener(LevelCallback callback) {
        this.callback = callback;
    }
    
    private void onLevelThree(int eventId, String eventTag) {
        dispatch(3);
    }
    
    private void onLevelTwo(int eventId, String eventTag) {
        dispatch(2);
    }
    
    private void onLevelOne(int eventId, String eventTag) {
        dispatch(1);
    }
    
    private void onLevelFour(int eventId, String eventTag) {
        dispatch(4);
    }
    
    // delivers the level to the callback on the main thread
    private void dispatch(int level) {
        // Copied to a local variable so that a posted Runnable still calls the callback that was
        // current at dispatch time. For example, if setListener(null) runs after the post, the old
        // target is still invoked.
        final LevelCallback target = callback;
        if (target == null) {
            return;
        }
        // On the main thread the callback runs synchronously, before dispatch returns; from any
        // other thread it is queued and runs later. Each of the four branches below follows this
        // pattern.
        if (level == 2) {
            Looper looper = Looper.myLooper();
            if (looper == Looper.getMainLooper()) {
                target.onLevelTwo();
            } else {
                // A new Handler on the main looper is made for each post; posts from one thread
                // run in the order they were made.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLevelTwo();
                    }
                });
            }
        } else  if (level == 1) {
            Looper looper = Looper.myLooper();
            if (looper == Looper.getMainLooper()) {
                target.onLevelOne();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLevelOne();
                    }
                });
            }
        } else  if (level == 3) {
            Looper looper = Looper.myLooper();
            if (looper == Looper.getMainLooper()) {
                target.onLevelThree();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLevelThree();
                    }
                });
            }
        }  else  if (level == 4) {
            Looper looper = Looper.myLooper();
            if (looper == Looper.getMainLooper()) {
                target.onLevelFour();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLevelFour();
                    }
                });
            }
        }
    }

    /**
     * Package-private, so only classes in this package, such as EventTracker, can feed events into
     * the dispatcher.
     */
    LevelListener getListener() {
        return listener;
    }
}
