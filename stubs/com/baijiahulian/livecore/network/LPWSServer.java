// Stand-in for the live SDK class com.baijiahulian.livecore.network.LPWSServer (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.network;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A websocket server end: each incoming message is a JSON object whose "message_type" names the
 * response key; it is parsed into the model class registered for that key and handed on.
 */
public class LPWSServer implements BJWebSocketClient.BJWebSocketClientListener {

    public interface OnResponseModelListener<T> {
        void onResponseModel(T model);

        void onError(Exception e);
    }

    private static class Registration<T> {
        final Class<T> clazz;
        final OnResponseModelListener<T> listener;

        Registration(Class<T> clazz, OnResponseModelListener<T> listener) {
            this.clazz = clazz;
            this.listener = listener;
        }

        void deliver(Gson gson, JsonElement json) {
            T model;
            try {
                model = gson.fromJson(json, clazz);
            } catch (RuntimeException e) {
                listener.onError(e);
                return;
            }
            listener.onResponseModel(model);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, List<Registration<?>>> registrations = new ConcurrentHashMap<>();

    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String key) {
        List<Registration<?>> list = registrations.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            registrations.put(key, list);
        }
        list.add(new Registration<>(clazz, listener));
    }

    public void unregisterResponseListener(String key) {
        registrations.remove(key);
    }

    protected void dispatchResponse(JsonObject json) {
        if (!json.has("message_type")) {
            return;
        }
        List<Registration<?>> list = registrations.get(json.get("message_type").getAsString());
        if (list == null) {
            return;
        }
        for (Registration<?> registration : list) {
            registration.deliver(gson, json);
        }
    }

    @Override
    public void onMessage(BJWebSocketClient client, String message) {
        dispatchResponse(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state) {
    }

    @Override
    public void onSentMessageFailure(BJWebSocketClient client, BJMessageBody body) {
    }
}
