// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomDocLibraryListModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomDocLibraryListModel extends LPResRoomModel {
    public static class LPAttachDocModel {
    }
}
