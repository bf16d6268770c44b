package com.ximalaya.ting.android.net.client.http.form;

import java.io.IOException;
import java.io.InputStream;

/**
 * 数据流
 */
public abstract class LazyInputStream extends InputStream {
	
	/** 数据流 */
	private InputStream delegate;
	/** 异常 */
	private IOException error;
	/**
	 * Counts mark calls made on an opened delegate. reset only forwards to the delegate while this
	 * is above zero.
	 */
	private int markCount;
	
	/**
	 * 获取数据流
	 * 
	 * @return 数据流
	 * @throws IOException
	 */
	private synchronized InputStream getDelegate() throws IOException {
		// A failed open is remembered and rethrown on every later call, so createStream is not
		// retried.
		if (error != null) {
			throw error;
		}
		if (delegate == null) {
			try {
				delegate = createStream();
			} catch (IOException e) {
				error = e;
				throw error;
			}
		}
		return delegate;
	}
	

	@Override
	public int available() throws IOException {
		return getDelegate().available();
	}
	
	@Override
	public void close() throws IOException {
		if (delegate == null) {
			// the stream is not open
			return;
		}
		getDelegate().close();
	}
	
	@Override
	public void mark(int readlimit) {
		// Only an already opened stream is marked. Before that, mark is ignored and not counted.
		InputStream current = delegate;
		if (current != null) {
			current.mark(readlimit);
			markCount++;
		}
	}
	
	@Override
	public synchronized void reset() throws IOException {
		// Dropping the delegate makes the next access call createStream again, so reading starts
		// over from the first byte.
		if (markCount == 0) {
			// cannot reset before calling mark,
			// opening with a new stream should help
			delegate = null;
		} else {
			// Each forwarded reset undoes one counted mark.
			getDelegate().reset();
			markCount--;
		}
	}
	
	@Override
	public boolean markSupported() {
		InputStream current = delegate;
		if (current == null) {
			// we havent opened a stream yet, so assume it is supported
			return true;
		} else {
			return current.markSupported();
		}
	}

	@Override
	public int read() throws IOException {
		return getDelegate().read();
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		return getDelegate().read(b);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return getDelegate().read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return getDelegate().skip(n);
	}
	
	/**
	 * 获取拼装数据流
	 */
	protected abstract InputStream createStream() throws IOException;
}
