package com.ximalaya.xmlyeducation.config;

import com.ximalaya.xmlyeducation.channel.Channel;
import com.ximalaya.xmlyeducation.channel.ChannelHolder;

/**
 * Build environment, read from the channel the app is published through, and the server the app
 * talks to.
 */
public class EnvironmentConfig {

    /**
     * System property holding the server address, scheme and host with an optional port and no
     * path (e.g. "http://127.0.0.1:8080"). When set, every request the app makes goes there.
     */
    public static final String SERVER_PROPERTY = "app.server";

    public static final EnvironmentConfig instance = new EnvironmentConfig();

    public static EnvironmentConfig getInstance() {
        return instance;
    }

    /**
     * The server address from SERVER_PROPERTY, or null to use the built-in hosts.
     */
    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY);
    }

    /**
     * url, or the server address when one is set.
     */
    public static String serverOr(String url) {
        String server = getServer();
        return server != null ? server : url;
    }

    private Channel channel() {
        return ChannelHolder.EnvironmentConfig.getCurrent();
    }

    /**
     * A build published online is the release build.
     */
    public boolean isRelease() {
        return channel().getOnline();
    }

    public boolean isProduction() {
        return isRelease();
    }

    public String getChannel() {
        return channel().getName();
    }

    public String getChannelCode() {
        return channel().getId();
    }
}
