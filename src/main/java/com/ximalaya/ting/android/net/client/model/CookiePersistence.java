/*
 * Reads cookies for a URL through a lazily created singleton backed by WebView's CookieManager.
 * getInstance is synchronized, and the context passed on the first call builds the instance, while
 * later calls ignore their argument.
 */
package com.ximalaya.ting.android.net.client.model;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie持久
 */
public abstract class CookiePersistence {
	
	private static CookiePersistence instance;
	
	public static synchronized CookiePersistence getInstance(Context ctx) {
		if (instance != null) {
			return instance;
		}
		
		instance = new WebViewCookiePersistence(ctx);
		return instance;
	}
	
	public abstract String getCookie(String url);

	public static class WebViewCookiePersistence extends CookiePersistence {
		private final CookieSyncManager syncManager;
		private final android.webkit.CookieManager cookieManager;
		
		public WebViewCookiePersistence(Context ctx) {
			// CookieSyncManager.createInstance is called before the CookieManager instance is
			// taken.
			this.syncManager = CookieSyncManager.createInstance(ctx);
			this.cookieManager = CookieManager.getInstance();
		}
		
		@Override
		public String getCookie(String url) {
			// Returns WebView's cookie header string for url.
			return this.cookieManager.getCookie(url);
		}
	}
}
