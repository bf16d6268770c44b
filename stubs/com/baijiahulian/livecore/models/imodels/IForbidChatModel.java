// Stand-in for the live SDK class com.baijiahulian.livecore.models.imodels.IForbidChatModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.imodels;

public interface IForbidChatModel {
}
