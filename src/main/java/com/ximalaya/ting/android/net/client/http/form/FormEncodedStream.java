/*
 * Produces a form-encoded request body from name/value pairs and builds the bytes only when
 * LazyInputStream first asks createStream. Names go in unchanged, values are URL-encoded in the
 * charset, and entries are joined with '&'. For example, (a, "x y") and (b, null) give "a=x+y&b=".
 */
package com.ximalaya.ting.android.net.client.http.form;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

/**
 * 已编码格式数据
 */
public class FormEncodedStream extends LazyInputStream {
	
	/** data */
	private List<Pair<String, String>> pairs;
	
	/**
	 * Used both to URL-encode each value and to turn the finished string into bytes.
	 */
	private String charset = "UTF-8";
	
	public List<Pair<String, String>> getPairs() {
		return pairs;
	}
	
	public void setPairs(List<Pair<String, String>> pairs) {
		this.pairs = pairs;

	}
	
	/**
	 * 对数据进行编码
	 * 
	 * @return 编码后的字符串
	 * @throws UnsupportedEncodingException
	 */
	private String encodeForm() throws UnsupportedEncodingException {
		// setPairs must have been called first, because a null list makes the loop throw
		// NullPointerException.
		StringBuilder encodeBuilder = new StringBuilder();
		String value;
		for (Pair<String, String> pair : pairs) {
			if (encodeBuilder.length() > 0) {
				encodeBuilder.append('&');
			}
			encodeBuilder.append(pair.first);
			encodeBuilder.append('=');
			if (pair.second != null) {
				value = URLEncoder.encode(pair.second, this.charset);
				encodeBuilder.append(value);
			}
		}
		return encodeBuilder.toString();
	}

	@Override
	protected InputStream createStream() throws IOException {
		try {
			// An unknown charset name surfaces here as UnsupportedEncodingException, which is
			// already an IOException.
			byte[] encodeUrlencode = encodeForm().getBytes(this.charset);
			return new ByteArrayInputStream(encodeUrlencode);
		} catch (UnsupportedCharsetException e) {
			// UnsupportedCharsetException is unchecked, so it is wrapped to keep createStream's
			// IOException contract.
			throw new IOException(e.getMessage());
		}
		
	}

	@Override
	public String toString() {
		try {
			return encodeForm();
		} catch (Exception e) {
			return "";
		}
	}
	
	
}
