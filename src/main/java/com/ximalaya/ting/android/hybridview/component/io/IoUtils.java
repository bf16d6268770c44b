/*
 * Stream helpers: buffered copying until end of stream, reading a whole stream into a String,
 * quiet closing, and a ByteArrayOutputStream whose internal array can be read without a copy.
 * readString builds on copy and that stream class.
 */
package com.ximalaya.ting.android.hybridview.component.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO相关的工具类
 *
 */
public class IoUtils {
    /**
     * Shared zero-length array; having no elements, it cannot be altered by callers.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, 8192);
    }

    /**
     * Reads until read returns -1; neither stream is closed or flushed here.
     */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        while (true) {
            int len = in.read(buf);
            if (len == -1) {
                return;
            }
            out.write(buf, 0, len);
        }
    }

    /**
     * A null buffer falls back to the 8192-byte overload.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        if (buf == null) {
            copy(in, out);
        } else {
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    return;
                }
                out.write(buf, 0, len);
            }
        }
    }

    public static String readString(InputStream in) throws IOException {
        // available() is only the stream's estimate; here it sizes the buffers, and 0 falls back
        // to an 8192-byte copy buffer.
        return readString(in, in.available(), "UTF-8");
    }

    public static String readString(InputStream in, int estimatedSize, String charset) throws IOException {
        ExposedByteArrayStream baos = new ExposedByteArrayStream(Math.max(0, estimatedSize));
        // Example: estimatedSize 0 gives an empty initial array and an 8192-byte copy buffer, and
        // the backing array grows as data arrives.
        copy(in, baos, estimatedSize <= 0 ? 8192 : estimatedSize);
        // The backing array may be longer than the data, so only size() bytes are decoded, which
        // avoids the copy toByteArray would make.
        return new String(baos.getBuffer(), 0, baos.size(), charset);
    }

    /**
     * Any exception from close, including runtime ones, is swallowed, and null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static class ExposedByteArrayStream extends ByteArrayOutputStream {

        public ExposedByteArrayStream(int size) {
            super(size);
        }

        @Override
        public synchronized byte[] toByteArray() {
            // When the array is exactly full it is handed out without copying, so the caller holds
            // the stream's own array.
            if (count == buf.length) {
                return buf;
            } else {
                return super.toByteArray();
            }
        }

        /**
         * Returns the live backing array, usually longer than size(); only its first size() bytes
         * are data.
         */
        public byte[] getBuffer() {
            return buf;
        }
    }
}
