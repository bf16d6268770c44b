// Stand-in for the live SDK class com.baijiahulian.livecore.utils.LPRxUtils (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.utils;

import rx.Subscription;

public class LPRxUtils {
    public static void unSubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
