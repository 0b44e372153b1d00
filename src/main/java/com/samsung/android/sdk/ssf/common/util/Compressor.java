/*
 * Gzip-compresses and decompresses whole byte arrays in memory, with decompression using a
 * buffered stream copy. IOExceptions inside compress and decompress are rethrown as unchecked
 * RuntimeException.
 */
package com.samsung.android.sdk.ssf.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compressor {

	private static final int	DEFAULT_BUFFER_SIZE	= 1024 * 4;

	public static byte[] compress(byte[] compressedData) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			GZIPOutputStream gzi = new GZIPOutputStream(baos);
			gzi.write(compressedData);
			// Closing the gzip stream before reading the buffer writes the remaining data and the
			// trailer; reading earlier would give truncated output.
			gzi.close();
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (baos != null) {
				baos.close();
				baos = null;

			}
		}
	}

	public static int copy(InputStream compressedData, OutputStream gzo) throws IOException {
		long count = copyLarge(compressedData, gzo);
		// A count beyond Integer.MAX_VALUE is reported as -1 instead of a wrapped int; the copy
		// itself has already finished.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;

	}

	public static long copyLarge(InputStream compressedData, OutputStream gzo) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		// Reads 4 KB chunks until read returns -1, writing only the n bytes actually read each
		// time.
		while (-1 != (n = compressedData.read(buffer))) {
			gzo.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static byte[] decompress(byte[] compressedData) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			GZIPInputStream gzi = new GZIPInputStream(new ByteArrayInputStream(compressedData));
			try {
				copy(gzi, baos);
			} finally {
				gzi.close();
			}
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (baos != null) {
				baos.close();
				baos = null;

			}
		}
	}

}
