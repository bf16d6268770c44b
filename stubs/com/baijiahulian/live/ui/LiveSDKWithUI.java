// Stand-in for the live SDK class com.baijiahulian.live.ui.LiveSDKWithUI (the SDK is not served); only what the app calls.
package com.baijiahulian.live.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.baijiahulian.livecore.context.LPConstants;

/** Opens the live room for a signed room id and user. */
public class LiveSDKWithUI {

    public interface LiveSDKEnterRoomListener {
        void onError(String message);
    }

    public static class LiveRoomUserModel {
        public final String name;
        public final String avatar;
        public final String number;
        public final LPConstants.LPUserType type;

        public LiveRoomUserModel(String name, String avatar, String number, LPConstants.LPUserType type) {
            this.name = name;
            this.avatar = avatar;
            this.number = number;
            this.type = type;
        }
    }

    public static void enterRoom(Context context, long roomId, String sign, LiveRoomUserModel user, LiveSDKEnterRoomListener listener) {
        if (roomId <= 0 || TextUtils.isEmpty(sign) || user == null || TextUtils.isEmpty(user.number)) {
            listener.onError("room id, sign and user are required");
            return;
        }
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("sign", sign);
        intent.putExtra("name", user.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
