// Stand-in for the live SDK class com.baijiahulian.livecore.utils.LPWSResponseOnSubscribe (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.utils;

import com.baijiahulian.livecore.network.LPWSServer;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/** Like LPWSResponseEmitter, for Observable.create(OnSubscribe). */
public class LPWSResponseOnSubscribe<T> implements Observable.OnSubscribe<T> {
    private final LPWSServer server;
    private final Class<T> clazz;
    private final String responseKey;

    public LPWSResponseOnSubscribe(LPWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void call(final Subscriber<? super T> subscriber) {
        server.registerResponseListenerAndModel(clazz, new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(model);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }, responseKey);
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                server.unregisterResponseListener(responseKey);
            }
        }));
    }
}
