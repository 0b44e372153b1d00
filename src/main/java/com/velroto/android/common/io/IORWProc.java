package com.velroto.android.common.io;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 读、写io抉择类
 * @ClassName: IORWProc 
 */
public final class IORWProc {

	public interface IReadProc {
		public void processRow(String rowStr);

	}

	public interface IWriteProc {
		public void process(BufferedWriter bufferedWriter) throws IOException;
	}

	public void read(String targetPath, String charset, IReadProc readProc)
			throws IOException {
		read(new File(targetPath), charset, readProc);
		
	}

	public void read(File file, String charset, IReadProc readProc)
			throws IOException {
		// A null file or an empty charset returns at once, so readProc receives no rows.
		if (file == null || TextUtils.isEmpty(charset)) {
			return;
		}
		BufferedReader bufferedReader = null;
		try {
			// The charset must be one the JVM supports, or this throws
			// UnsupportedEncodingException, which is an IOException.
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			String line = null;
			// readLine strips the line terminator, so each row reaches processRow without "\n" or
			// "\r\n".
			while ((line = bufferedReader.readLine()) != null) {
				readProc.processRow(line);
			}
		} finally {
			IOUtils.closeQuietly(bufferedReader);
		}

	}

	/**
	 * 写操作
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public void write(String targetPath, String charset, boolean mode,
			IWriteProc writeProc) throws IOException {
		write(new File(targetPath), charset, mode, writeProc);
		
	}

	/**
	 * 写文件
	 * @param @param file
	 * @param @param charset
	 * @param @param mode 是否添加文件
	 * @param @param writeProc
	 * @param @throws FileNotFoundException
	 * @param @throws UnsupportedEncodingException
	 */
	public void write(File file, String charset,
			boolean mode, IWriteProc writeProc) throws IOException {
		if (file == null || TextUtils.isEmpty(charset) || writeProc == null) {
			return;
		}
		BufferedWriter bufferedWriter = null;
		try {
			// mode true appends to the end of an existing file; false truncates it first.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, mode),
					charset));
			writeProc.process(bufferedWriter);
			bufferedWriter.close();
		} finally {
			// Closing flushes what writeProc left in the buffer, so process need not flush; an
			// error raised by the close above is thrown, while one raised here is only printed.
			IOUtils.closeQuietly(bufferedWriter);
		}

	}

	public byte[] read(File filePath) throws IOException {
		if (filePath == null) {
			return null;
		}
		FileInputStream in = null;
		ByteArrayOutputStream bops = null;
		try {
			bops = new ByteArrayOutputStream();
			in = new FileInputStream(filePath);
			// The whole file is held in memory before it is returned.
			IOUtils.copy(in, bops);
			return bops.toByteArray();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(bops);
		}
	}

	public void write(File file, byte[] data) throws IOException {
		if (file == null || data == null) {
			return;
		}
		OutputStream OutputStream = null;
		try {
			// Always overwrites; this overload has no append mode.
			OutputStream = new FileOutputStream(file);
			OutputStream.write(data);
			OutputStream.flush();
		} finally {
			IOUtils.closeQuietly(OutputStream);
		}
	}
}
