// Stand-in for the live SDK class com.baijiahulian.live.ui.activity.LiveRoomActivity (the SDK is not served); only what the app calls.
package com.baijiahulian.live.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The live room screen. The live engine is not here: it shows the room it was opened for.
 * LIVE_START is true while a live room is open.
 */
public class LiveRoomActivity extends Activity {
    public static boolean LIVE_START = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LIVE_START = true;
        TextView text = new TextView(this);
        text.setText("直播间 " + getIntent().getLongExtra("roomId", 0) + " " + getIntent().getStringExtra("name"));
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        LIVE_START = false;
        super.onDestroy();
    }
}
