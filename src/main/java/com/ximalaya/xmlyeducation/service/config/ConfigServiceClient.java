package com.ximalaya.xmlyeducation.service.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

/**
 * The "localconfig" service: keeps the local settings (mobile data allowed or not) in the app's
 * private preferences, read fresh on every call so all callers see the last write.
 */
public class ConfigServiceClient implements DataFlowConfig {
    private static final String PREFS = "local_config";
    private static final String KEY_DATA_FLOW = "data_flow_enabled";

    private ConfigServiceClient() {
    }

    public static ConfigServiceClient getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isDataFlowEnabled() {
        return prefs().getBoolean(KEY_DATA_FLOW, false);
    }

    @Override
    public void setDataFlowEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_DATA_FLOW, enabled).apply();
    }

    private static class Holder {
        private static final ConfigServiceClient INSTANCE = new ConfigServiceClient();
    }
}
