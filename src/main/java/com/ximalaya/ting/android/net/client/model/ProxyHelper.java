/*
 * Holds two fixed HostInfo constants, a fixed URI and a static map from HostInfo to Proxy, shared
 * by every instance; the constructor only stores the context.
 */
package com.ximalaya.ting.android.net.client.model;

import android.content.Context;

import java.net.Proxy;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ProxyHelper {
	private static final URI appUri = URI.create("http://app.example");
	
	private static final HostInfo primaryHost = new HostInfo("10.0.0.172");
	private static final HostInfo secondaryHost = new HostInfo("10.0.0.200");
	
	private static final Map<HostInfo, Proxy> proxyCache = new HashMap<HostInfo, java.net.Proxy>();
	
	private Context context;
	
	public ProxyHelper(Context context) {
		this.context = context;
	}
}
