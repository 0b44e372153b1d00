/*
 * Passes copying and quiet closing through to IOUtils; the three close methods all reach the same
 * closeQuietly.
 */
package com.velroto.ivr.io;

import com.velroto.android.common.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the IVR packet code, on top of {@link IOUtils}.
 */
public final class IoUtils2 {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
    }

    /**
     * Unlike copy, flushes the output after copying so buffered bytes reach the underlying stream
     * before returning; neither stream is closed here.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
        out.flush();
    }

    public static void close(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    public static void closeAll(Closeable... closeables) {
        IOUtils.closeQuietly(closeables);
    }

    /**
     * Same effect as closeAll; both names exist so either call style reaches IOUtils.closeQuietly.
     */
    public static void closeQuietly(Closeable... closeables) {
        IOUtils.closeQuietly(closeables);
    }
}
