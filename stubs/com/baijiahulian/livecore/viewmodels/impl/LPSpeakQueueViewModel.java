// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPSpeakQueueViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.models.LPPresenterChangeModel;
import com.baijiahulian.livecore.viewmodels.SpeakQueueVM;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/** Passes on the id of each new presenter once started. */
public class LPSpeakQueueViewModel implements SpeakQueueVM {
    private final LPSDKContext sdkContext;
    private final PublishSubject<String> presenterChange = PublishSubject.create();
    private Subscription subscription;

    public LPSpeakQueueViewModel(LPSDKContext sdkContext, LPMediaViewModel mediaViewModel) {
        this.sdkContext = sdkContext;
    }

    public void start() {
        subscription = sdkContext.getRoomServer().getObservableOfPresenterChange()
                .map(new Func1<LPPresenterChangeModel, String>() {
                    @Override
                    public String call(LPPresenterChangeModel model) {
                        return model.presenterId;
                    }
                })
                .subscribe(presenterChange);
    }

    public void destroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public Observable<String> getObservableOfPresenterChange() {
        return presenterChange;
    }
}
