// Stand-in for the live SDK interface com.baijiahulian.livecore.viewmodels.SpeakQueueVM (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels;

import rx.Observable;

public interface SpeakQueueVM {
    Observable<String> getObservableOfPresenterChange();
}
