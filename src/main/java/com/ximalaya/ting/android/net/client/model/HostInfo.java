/*
 * Immutable value type for a scheme, host and port that renders a base URL and compares hosts
 * case-insensitively. The original host spelling is kept for buildUrl, and a lowercased copy
 * drives equals and hashCode, which keeps the two consistent when instances are used as map keys.
 */
package com.ximalaya.ting.android.net.client.model;

import java.io.Serializable;
import java.util.Locale;

public final class HostInfo implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -7529410654042457626L;
	
	protected final String host;
	
	protected final String lowerHost;
	
	protected final int port;
	
	protected final String scheme;
	
	public HostInfo(final String host, final int port, final String scheme) {
		super();
		if (host == null) {
			throw new IllegalArgumentException("Host name may not be null");
		}
		this.host = host;
		// Locale.ENGLISH keeps the lowercasing independent of the device locale.
		this.lowerHost = host.toLowerCase(Locale.ENGLISH);
		if (scheme != null) {
			this.scheme = scheme.toLowerCase(Locale.ENGLISH);
		} else {
			// A null scheme defaults to "http"; a given scheme is lowercased.
			this.scheme = "http";
		}
		this.port = port;
	}
	
	public HostInfo(final String host) {
		this(host, -1, null);
	}

	public String buildUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.scheme);
		builder.append("://");
		builder.append(this.host);
		if (this.port != -1) {
			builder.append(':');
			builder.append(Integer.toString(this.port));
		}
		return builder.toString();
	}
	
	@Override
	public String toString() {
		return buildUrl();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof HostInfo) {
			HostInfo that = (HostInfo) obj;
			// HOST is case insensitive,
			return this.lowerHost.equals(that.lowerHost) && 
					this.port == that.port && this.scheme.equals(that.scheme);
		} else {
			return false;
		}
	}
	

	@Override
	public int hashCode() {
		// Combines exactly the three fields that equals compares, so equal instances get equal
		// hashes.
		int result = 17;
		result = 31 * result + this.lowerHost.hashCode();
		result = 31 * result + this.port;
		result = 31 * result + this.scheme.hashCode();
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// safe to do this because class is final
		return super.clone();
	}
	
	
	
}
