/*
 * Checks the TLS peer against alias names for the host that HostAliasProvider supplies, so a
 * connection made through another name can still pass. Without aliases, the check falls through to
 * the wrapped verifier on the original hostname.
 */
package com.ximalaya.ting.android.net.client.http.ssl;

import com.ximalaya.ting.android.net.client.http.dns.HostAliasProvider;

import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 增加扩展信息的主机校验
 */
public class AliasHostnameVerifier extends DelegatingHostnameVerifier {
	
	public AliasHostnameVerifier(HostnameVerifier delegate) {
		super(delegate);
	}
	
	/**
	 * 查找host相应别名或路由等
	 * 
	 * @param host
	 * @return 相关记录
	 */
	private Set<String> findAliases(String host) {
		// Returns null when the provider has no instance or has nothing for this host.
		Set<String> result = null;
		HostAliasProvider source = HostAliasProvider.getInstance();
		
		if (source != null) {
			result = source.getAliases(host);
		}
		return result;
	}

	
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// get address of different channel
		Set<String> names = findAliases(hostname);
		// With aliases present, the original hostname is not tried: success needs at least one
		// alias to pass the delegate check, and the first one that does ends the loop.
		if (names == null || names.size() <= 0) {
			return super.verify(hostname, session);
		}
		
		for (String channel : names) {
			// validate all channels
			boolean result = super.verify(channel, session);
			if (result) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// Two instances are equal only if both are AliasHostnameVerifier and their wrapped
		// delegates are equal.
		if (obj instanceof AliasHostnameVerifier) {
			return super.equals(obj);
		} else {
			return false;
		}
	}
}
