/*
 * Checks the string ids and the token, then starts PBRoomActivity with them; any problem goes to
 * the listener instead, and nothing starts.
 */
package com.ixtavan.playbackui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens the playback room of a recorded class, given its room id, the playback token and the
 * session id ("-1" when the class has a single session).
 */
public class PBRoomUI {

    public interface OnEnterPBRoomFailedListener {
        void onEnterPBRoomFailed(String errMsg);
    }

    public static void enterPBRoom(Context context, String roomId, String token, String sessionId, OnEnterPBRoomFailedListener listener) {
        long room;
        long session;
        try {
            room = Long.parseLong(roomId);
            // An empty or null session id becomes -1; a value such as "12a" in either id ends in
            // the number error.
            session = TextUtils.isEmpty(sessionId) ? -1 : Long.parseLong(sessionId);
        } catch (NumberFormatException e) {
            listener.onEnterPBRoomFailed("room id and session id must be numbers");
            return;
        }
        // A room id of 0 or below, e.g. "0" or "-5", counts as missing.
        if (room <= 0 || TextUtils.isEmpty(token)) {
            listener.onEnterPBRoomFailed("room id and token are required");
            return;
        }
        Intent intent = new Intent(context, PBRoomActivity.class);
        intent.putExtra(PBRoomActivity.EXTRA_ROOM_ID, room);
        intent.putExtra(PBRoomActivity.EXTRA_SESSION_ID, session);
        intent.putExtra(PBRoomActivity.EXTRA_TOKEN, token);
        // Starting an activity from a context that is not an activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
