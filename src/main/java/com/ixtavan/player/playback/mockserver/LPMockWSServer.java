package com.ixtavan.player.playback.mockserver;

import com.ixtavan.player.sae.SAEngine;
import com.baijiahulian.livecore.network.LPWSServer;
import com.google.gson.JsonObject;

/**
 * A websocket server with no socket: the recorded signals the engine replays come in through
 * onSignal as if the server had sent them.
 */
public class LPMockWSServer extends LPWSServer {

    private SAEngine mSAEngine;

    public LPMockWSServer(SAEngine engine) {
        mSAEngine = engine;
        engine.addMockServer(this);
    }

    public SAEngine getSAEngine() {
        return mSAEngine;
    }

    public void onSignal(JsonObject signal) {
        dispatchResponse(signal);
    }
}
