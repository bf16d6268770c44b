// Stand-in for the live SDK class com.baijiahulian.livecore.models.imodels.ILoginConflictModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.imodels;

public interface ILoginConflictModel {
}
