/*
 * Copies okhttp Headers into a list of name/value Pairs, keeping their order.
 */
package com.ximalaya.ting.android.net.client.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class HeaderUtils {
	public HeaderUtils() {
	}
	
	public static List<Pair<String, String>> toPairs(Headers header) {
		int size;
		// A null or empty Headers gives a new empty list instead of null.
		if(header == null || (size = header.size()) <= 0) {
			return new ArrayList<Pair<String, String>>(0);
		}
		
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>(size);
		for(int i = 0; i < size; i++) {
			// A repeated header name becomes separate pairs, one for each value.
			list.add(new Pair<String, String>(header.name(i), header.value(i)));
		}
		return list;
 	}
}
