// Stand-in for the live SDK class com.baijiahulian.common.networkv2_ws.BJWebSocketClient (the SDK is not served); only what the app calls.
package com.baijiahulian.common.networkv2_ws;

public class BJWebSocketClient {

    public enum State {
        Offline, Connecting, Connected
    }

    /** What a websocket client tells the server object that owns it. */
    public interface BJWebSocketClientListener {
        void onMessage(BJWebSocketClient client, String message);

        void onStateChanged(BJWebSocketClient client, State state);

        void onSentMessageFailure(BJWebSocketClient client, BJMessageBody body);
    }
}
