package com.ximalaya.ting.android.net.client.http;

/**
 * The network client the clean layer's environment is given.
 */
public interface NetClient {
}
