/*
 * Implements the "localStorage" bridge service with get, set and remove actions registered by
 * name. Each action reads args.key, scopes it under the calling component's id and works on the
 * shared CompCache instance, storing values as UTF-8 bytes. A missing cache is tolerated: get
 * returns no data, set reports failure and remove still reports success. Every action dispatches
 * exactly one response.
 */
package com.ximalaya.ting.android.hybridview.handler.storage;

import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.cache2.CompCache;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.handler.BaseHandler;
import com.ximalaya.ting.android.hybridview.handler.HandlerManager;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * "localStorage" 服务：get/set/remove args.key，值存在 CompCache 中，
 * 主键为组件 id（普通网页为空串），子键为 key
 */
public class LocalStorageHandler extends HandlerManager {
    /**
     * Used for both encoding and decoding so a stored string reads back unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public LocalStorageHandler() {
        registerHandlerClass("get", GetAction.class);
        registerHandlerClass("set", SetAction.class);
        registerHandlerClass("remove", RemoveAction.class);
    }

    /**
     * Pages outside any component all share the empty-string owner, so they see each other's keys.
     */
    private static String owner(Component comp) {
        return comp == null ? "" : comp.getId();
    }

    public static class GetAction extends BaseHandler {
        @Override
        public void addListener(HybridContainer container, JSONObject args, ResultCallback callback, Component comp, String url) {
            super.addListener(container, args, callback, comp, url);
            CompCache cache = CompCache.getInstance();
            // A missing key argument becomes the empty string and is looked up like any other key.
            Object value = cache == null ? null : cache.get(owner(comp), args.optString("key"));
            // SetAction writes values as byte arrays, hence the cast; an absent entry gives null
            // data.
            callback.dispatch(NativeResponse.successWithData(value == null ? null : new String((byte[]) value, UTF8)));
        }
    }

    public static class SetAction extends BaseHandler {
        @Override
        public void addListener(HybridContainer container, JSONObject args, ResultCallback callback, Component comp, String url) {
            super.addListener(container, args, callback, comp, url);
            CompCache cache = CompCache.getInstance();
            // A missing value argument stores an empty string; the current time goes along with
            // each entry.
            boolean saved = cache != null && cache.put(owner(comp), args.optString("key"),
                    args.optString("value").getBytes(UTF8), System.currentTimeMillis());
            callback.dispatch(saved ? NativeResponse.success() : NativeResponse.failure());
        }
    }

    public static class RemoveAction extends BaseHandler {
        @Override
        public void addListener(HybridContainer container, JSONObject args, ResultCallback callback, Component comp, String url) {
            super.addListener(container, args, callback, comp, url);
            CompCache cache = CompCache.getInstance();
            if (cache != null) {
                cache.remove(owner(comp), args.optString("key"));
            }
            // Reported as success whether or not the key existed or the cache was present.
            callback.dispatch(NativeResponse.success());
        }
    }
}
