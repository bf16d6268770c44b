/*
 * Container whose only member is a listener interface that receives share data as a raw Map,
 * together with the content type of the current share.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NoProguard;

import java.util.Map;

public interface IshareDataModel {

    interface IshareDataListener extends NoProguard {

        /**
         * 回调数据
         *
         * @param shareData   分享的数据
         * @param shareAction 当前分享行为
         */
        void callback(Map shareData, ShareConstants.ShareContentType shareAction);

    }


}
