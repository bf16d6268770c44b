package com.ixtavan.playbackui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.player.playback.PBRoom;
import com.ixtavan.player.playback.mocklive.PBRoomImpl;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.player.BJPlayerView;
import com.ximalaya.xmlyeducation.R;

/** The playback room screen: the recorded video, with the room's launch state above it. */
public class PBRoomActivity extends Activity {
    static final String EXTRA_ROOM_ID = "roomId";
    static final String EXTRA_SESSION_ID = "sessionId";
    static final String EXTRA_TOKEN = "token";

    private PBRoom room;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pb_room_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        layout.addView(statusView);
        BJPlayerView playerView = new BJPlayerView(this);
        layout.addView(playerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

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
    }

    @Override
    protected void onDestroy() {
        room.quitRoom();
        super.onDestroy();
    }
}
