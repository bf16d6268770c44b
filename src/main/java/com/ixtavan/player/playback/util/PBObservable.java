package com.ixtavan.player.playback.util;

import com.baijiahulian.livecore.utils.LPWSResponseEmitter;

import rx.Emitter;
import rx.Observable;

public class PBObservable {
    /**
     * Like LPObservable.create, but every pending item is buffered, so no replayed shape is
     * dropped when a subscriber lags.
     */
    public static <T> Observable<T> create(LPWSResponseEmitter<T> emitter) {
        return Observable.create(emitter, Emitter.BackpressureMode.BUFFER);
    }
}
