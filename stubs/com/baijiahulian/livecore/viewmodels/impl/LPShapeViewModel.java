// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPShapeViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.viewmodels.DocListVM;
import com.baijiahulian.livecore.viewmodels.ShapeVM;

/** Plain stand-in: shapes are not drawn here. */
public class LPShapeViewModel implements ShapeVM {
    public LPShapeViewModel(LPSDKContext sdkContext, DocListVM docListVM, ShapeVM.LPShapeReceiverListener listener) {
    }
}
