// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.viewmodels.DocListVM;

/** Plain stand-in: documents are not rendered here. */
public class LPDocListViewModel implements DocListVM {
    public LPDocListViewModel(LPSDKContext sdkContext) {
    }

    @Override
    public void destroy() {
    }
}
