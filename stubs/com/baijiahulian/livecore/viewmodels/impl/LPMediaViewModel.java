// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPMediaViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.models.LPMediaModel;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/** Media publish and republish events of the room. */
public class LPMediaViewModel {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final PublishSubject<LPMediaModel> mediaPublish = PublishSubject.create();
    private final PublishSubject<LPMediaModel> mediaRepublish = PublishSubject.create();

    public LPMediaViewModel(LPSDKContext sdkContext) {
        subscriptions.add(sdkContext.getRoomServer().getObservableOfMedia().subscribe(mediaPublish));
        subscriptions.add(sdkContext.getRoomServer().getObservableOfMediaRepublish().subscribe(mediaRepublish));
    }

    public Observable<LPMediaModel> getMediaPublishSubject() {
        return mediaPublish;
    }

    public Observable<LPMediaModel> getMediaRepublishSubject() {
        return mediaRepublish;
    }

    public void onDestroy() {
        subscriptions.clear();
    }
}
