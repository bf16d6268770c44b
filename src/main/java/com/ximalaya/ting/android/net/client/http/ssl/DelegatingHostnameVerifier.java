/*
 * Wraps an optional HostnameVerifier and falls back to the platform default HttpsURLConnection
 * verifier when none is given; subclasses override verify to change which names are checked.
 */
package com.ximalaya.ting.android.net.client.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * 提供处理包含SSL握手时对等主机验证能力
 */
public class DelegatingHostnameVerifier implements HostnameVerifier {

	/** HostnameVerifier */
	private final HostnameVerifier delegate;
	
	public DelegatingHostnameVerifier(HostnameVerifier delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// The default verifier is looked up on each call instead of being cached in the
		// constructor.
		if (this.delegate != null) {
			return delegate.verify(hostname, session);
		} else {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// Equality depends only on the delegate, compared by Util.equal so that two null delegates
		// count as equal.
		if (obj instanceof DelegatingHostnameVerifier) {
			DelegatingHostnameVerifier that = (DelegatingHostnameVerifier) obj;
			// recursion
			return Util.equal(this.delegate, that.delegate);
		} else {
			return false;
		}
	}

	
}
