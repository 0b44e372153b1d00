/*
 * Static helpers that read a whole stream into memory, copy byte or character streams in
 * fixed-size chunks, and close resources by printing close errors instead of throwing them. Every
 * read loop stops only when read returns -1. None of them closes or flushes the streams passed in,
 * so the caller keeps ownership; only the in-memory buffers created here are closed. The
 * closeQuietly overloads suit finally blocks, where a close failure must not hide an error already
 * being thrown.
 */
package com.velroto.android.common.io;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IOUtils {

	/**
	 * Private constructor, so only the static methods are used.
	 */
	private IOUtils() {
	}

	public static byte[] inputStreamToByteArray(InputStream in)
			throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			while (true) {
				// A read may return fewer than 1024 bytes, so only len bytes are written each
				// pass; the loop ends on -1, not on a short read.
				len = in.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				outputStream.write(buffer, 0, len);
			}

			return outputStream.toByteArray();
		} finally {
			closeQuietly(outputStream);
		}
	}

	public static String inputStreamToString(InputStream in, String charset)
			throws IOException {
		if (in == null || TextUtils.isEmpty(charset)) {
			return null;
		}
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			while (true) {
				len = in.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				outputStream.write(buffer, 0, len);
			}

			// The whole byte array is decoded at once, so a multi-byte character split across two
			// 1024-byte chunks stays intact; an unknown charset name throws
			// UnsupportedEncodingException.
			return outputStream.toString(charset);
		} finally {
			closeQuietly(outputStream);
		}
	}

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		copy(in, out, 1024);
	}

	public static void copy(InputStream in, OutputStream out, int bufflen)
			throws IOException {
		if (in == null || out == null) {
			return;
		}
		// A negative bufflen throws NegativeArraySizeException here.
		byte[] buffer = new byte[bufflen];
		int len = 0;
		while (true) {
			len = in.read(buffer, 0, buffer.length);
			if (len == -1) {
				break;
			}
			out.write(buffer, 0, len);
		}

	}

	public static void copy(Reader in, Writer out) throws IOException {
		copy(in, out, 1024);
	}

	public static void copy(Reader in, Writer out, int bufflen)
			throws IOException {
		if (in == null || out == null) {
			return;
		}
		char[] buffer = new char[bufflen];
		int len = 0;
		while (true) {
			len = in.read(buffer, 0, buffer.length);
			if (len == -1) {
				break;
			}
			out.write(buffer, 0, len);
		}

	}

	public static void closeQuietly(Closeable... iterable) {
		// A null array and null elements are skipped, and later elements are still closed after an
		// earlier close fails.
		for (int i = 0; iterable != null && (i < iterable.length); i++) {
			try {
				if (iterable[i] != null) {
					iterable[i].close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void closeQuietly(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void closeQuietly(Writer writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
