/*
 * Builds its layout in code: a status line, the player view taking the spare height, and the chat
 * text. onCreate turns the intent extras into a PBRoomImpl and binds the player view. It then
 * enters the room with a listener that writes launch steps, errors and success into the status
 * line, and starts chatUpdater. The handler reposts chatUpdater each second on the main thread
 * until onDestroy removes it, which happens before the room is quit.
 */
package com.ixtavan.playbackui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.player.playback.PBRoom;
import com.ixtavan.player.playback.mocklive.PBRoomImpl;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.models.LPMessageModel;
import com.baijiahulian.player.BJPlayerView;
import com.ximalaya.xmlyeducation.R;

/** The playback room screen: the recorded video, with the room's launch state above it and its chat below. */
public class PBRoomActivity extends Activity {
    /**
     * Keys PBRoomUI uses: ids as longs, the token as a string.
     */
    static final String EXTRA_ROOM_ID = "roomId";
    static final String EXTRA_SESSION_ID = "sessionId";
    static final String EXTRA_TOKEN = "token";

    private PBRoom room;
    private TextView statusView;
    private TextView chatView;
    private final Handler handler = new Handler();

    /** Shows the room's chat as the replay brings it, once a second until the room is left. */
    private final Runnable chatUpdater = new Runnable() {
        @Override
        public void run() {
            StringBuilder text = new StringBuilder();
            // Rebuilds the whole chat from message 0 on every pass, reading the count again each
            // time.
            for (int i = 0; i < room.getChatVM().getMessageCount(); i++) {
                LPMessageModel message = room.getChatVM().getMessage(i);
                text.append(message.getFrom().getName()).append(": ").append(message.getContent()).append('\n');
            }
            chatView.setText(text);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pb_room_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        layout.addView(statusView);
        BJPlayerView playerView = new BJPlayerView(this);
        // Height 0 with weight 1 gives the player all the height the two text views leave.
        layout.addView(playerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        chatView = new TextView(this);
        layout.addView(chatView);
        setContentView(layout);

        // Missing extras default to room 0 and session -1, the value PBRoomUI uses for a single
        // session.
        room = new PBRoomImpl(this, getIntent().getLongExtra(EXTRA_ROOM_ID, 0),
                getIntent().getLongExtra(EXTRA_SESSION_ID, -1), getIntent().getStringExtra(EXTRA_TOKEN),
                LPConstants.LPDeployType.Product);
        room.bindPlayerView(playerView);
        room.enterRoom(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                statusView.setText(getString(R.string.pb_room_loading, step, totalSteps));
            }

            @Override
            public void onLaunchError(LPError error) {
                statusView.setText(getString(R.string.pb_room_failed, error.getMessage()));
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                statusView.setText(R.string.pb_room_title);
            }
        });
        // The first refresh runs before the launch has finished.
        handler.post(chatUpdater);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback first keeps chatUpdater from running after quitRoom.
        handler.removeCallbacks(chatUpdater);
        room.quitRoom();
        super.onDestroy();
    }
}
