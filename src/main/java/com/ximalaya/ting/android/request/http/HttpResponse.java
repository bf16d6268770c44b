/*
 * Describes a received HTTP response: status, headers, raw bytes and a tag. The nested
 * NamedTimestamp pairs a fixed timestamp with a label that can be renamed. The cache service
 * stores the raw bytes alongside the decoded body.
 */
package com.ximalaya.ting.android.request.http;

import android.util.Pair;

import com.ximalaya.ting.android.request.Result;

import java.util.List;

public interface HttpResponse extends Result {
	public int getStatusCode();
	public List<Pair<String,String>> getHeaders();
	public static class NamedTimestamp {
		private long timestamp; 
		private String name;
		public NamedTimestamp(long timeStamp, String name) {
			this.name = name;
			this.timestamp = timeStamp;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			// Prints as name(timestamp); e.g. name load with timestamp 1500 gives load(1500).
			return  name + "(" + timestamp + ")";
		}
	}
	public NamedTimestamp getTag();
	public byte[] getBytes();
}
