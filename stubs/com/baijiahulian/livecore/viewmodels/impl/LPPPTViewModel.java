// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPPPTViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.viewmodels.DocListVM;
import com.baijiahulian.livecore.viewmodels.PPTVM;

/** Plain stand-in: slides are not rendered here. */
public class LPPPTViewModel implements PPTVM {
    public LPPPTViewModel(PPTVM.LPPPTFragmentInterface fragmentInterface, LPSDKContext sdkContext, DocListVM docListVM) {
    }
}
