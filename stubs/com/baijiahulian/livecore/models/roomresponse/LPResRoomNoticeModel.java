// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomNoticeModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomNoticeModel extends LPResRoomModel implements com.baijiahulian.livecore.models.imodels.IAnnouncementModel {
    public String content;
    public String link;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }
}
