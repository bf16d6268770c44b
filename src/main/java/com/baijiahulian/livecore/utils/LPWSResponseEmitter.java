/*
 * Turns WebSocket server responses for one key into an RxJava stream of models of a given class.
 * Each subscription registers its own listener with the server, which forwards each model as
 * onNext and any failure as onError. Cancelling the subscription removes the registration for that
 * key, so setup and teardown happen once per subscriber.
 */
package com.baijiahulian.livecore.utils;

import com.baijiahulian.livecore.network.LPWSServer;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class LPWSResponseEmitter<T> implements Action1<Emitter<T>> {

    private LPWSServer server;
    private String responseKey;
    private Class<T> clazz;

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.responseKey = responseKey;
        this.clazz = clazz;
    }

    @Override
    public void call(final Emitter<T> emitter) {

        // The listener keeps no state of its own; it only forwards to the emitter captured for
        // this subscription.
        LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                emitter.onNext(model);
            }

            @Override
            public void onError(Exception e) {
                emitter.onError(e);
            }
        };

        server.registerResponseListenerAndModel(clazz, listener, responseKey);

        // on cancellation, complete the stream and stop listening for this response key
        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() {
                emitter.onCompleted();
                server.unregisterResponseListener(responseKey);
            }
        });

    }
}
