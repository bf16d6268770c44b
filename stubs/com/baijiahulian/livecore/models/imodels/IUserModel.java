// Stand-in for the live SDK class com.baijiahulian.livecore.models.imodels.IUserModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.imodels;

public interface IUserModel {
    String getUserId();

    String getName();

    com.baijiahulian.livecore.context.LPConstants.LPUserType getType();
}
