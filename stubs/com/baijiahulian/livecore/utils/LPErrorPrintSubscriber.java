// Stand-in for the live SDK class com.baijiahulian.livecore.utils.LPErrorPrintSubscriber (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.utils;

import rx.Subscriber;

/** A subscriber that hands each item to call(T) and prints errors. */
public abstract class LPErrorPrintSubscriber<T> extends Subscriber<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onCompleted() {
    }
}
