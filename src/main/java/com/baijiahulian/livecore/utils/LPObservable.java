/*
 * Creates RxJava Observables from emitter actions, keeping only the newest pending item when a
 * subscriber falls behind.
 */
package com.baijiahulian.livecore.utils;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class LPObservable {
    public static <T> Observable<T> create(Action1<Emitter<T>> action) {
       return Observable.create(action, Emitter.BackpressureMode.LATEST);
    }
}
