/*
 * Routes leveled log calls from the SDK to the platform log. A static block decides once, when the
 * class loads, which levels are on and which backend is used. Each public d, e, i, v and w
 * overload checks its level flag. One of four private log helpers then formats a line from the
 * thread id, message and tag, and a sec method sends it under the shared static TAG. That goes
 * through LogRef on ship builds and through android.util.Log otherwise. The tag arguments of the
 * public methods end up inside the message text, so init sets the real Android tag.
 */
package com.samsung.android.sdk.ssf.common.util;

import android.os.Build;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.samsung.android.sdk.ssf.apiInterface.LogRef;
import com.samsung.android.sdk.ssf.apiInterface.SystemPropertiesRef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CommonLog {

	/**
	 * Level codes used only to pick the sec method in the log helpers' switch; a code matching no
	 * case logs nothing.
	 */
	private static final int	VERBOSE				= 5;
	private static final int	DEBUG				= 4;
	private static final int	INFO				= 3;
	private static final int	WARN				= 2;
	private static final int	ERROR				= 1;

	/**
	 * Per-level switches; error, info and warn stay on, while debug and verbose may be turned off
	 * by the static block.
	 */
	private static boolean	E_FLAG				= true;
	private static boolean	D_FLAG				= true;
	private static boolean	I_FLAG				= true;
	private static boolean	W_FLAG				= true;
	private static boolean	V_FLAG				= true;
	/**
	 * Overwritten in the static block with whether the secutil Log class can be loaded, so this
	 * initial value does not last.
	 */
	public static boolean	SEC_LOG	=	true;

	/**
	 * Android log tag for every line this class writes through the log helpers and wtf; it stays
	 * unset until init is called.
	 */
	protected static String	TAG;
	/**
	 * Read once from system properties; only the text true, in any letter case, marks a ship build
	 * in the static block.
	 */
	protected static final String	mShipBuild			= SystemPropertiesRef.get("ro.product_ship");
	private static final boolean	ENG_VER		= "eng".equals(Build.TYPE);
	private static boolean	SHIP_BUILD;
	
	public static final String	SSF_LOG_TAG	= "SSF ";
	private static final String	BUILD_TYPE_ENG		= "eng";

	static {

		// Probing for the class by name detects the extended platform log without linking against
		// it; any exception, such as ClassNotFoundException, counts as absent.
		try {
			Class.forName("android.util.secutil.Log");
			SEC_LOG = true;
		} catch (Exception e) {
			SEC_LOG = false;
		}

		if ("true".equalsIgnoreCase(mShipBuild)) {
			SHIP_BUILD = true;
		} else {
			SHIP_BUILD = false;
		}
		// keep the flag value to false forcefully, even if the build is ENG, when
		// SEC_LOG is not supported
		if ((!ENG_VER && SHIP_BUILD) || SEC_LOG == false) {
			// Debug and verbose go off on a ship build that is not eng, or whenever the secutil
			// Log is missing, and Volley's debug logging follows the same choice; an eng ship
			// build that has the secutil class keeps both on.
			D_FLAG = false;
			V_FLAG = false;
			VolleyLog.DEBUG = false;
		} else {
			VolleyLog.DEBUG = true;
		}

	}

	public static final void d(String tag, String msg) {
		if (D_FLAG) {
			log(DEBUG, tag, msg);
		}
	}

	public static final void d(String tag, String msg, Object obj) {
		if (D_FLAG) {
			log(DEBUG, tag, msg, obj);
		}
	}

	public static final void d(String tag, String msg, String descr) {
		if (D_FLAG) {
			log(DEBUG, tag, msg, descr);
		}
	}

	public static final void d(String tag, String msg, String descr, Object obj) {
		if (D_FLAG) {
			log(DEBUG, tag, msg, descr, obj);
		}
	}

	public static final void e(String tag, String msg) {
		if (E_FLAG) {
			log(ERROR, tag, msg);
		}
	}

	public static final void e(String tag, String msg, Object obj) {
		if (E_FLAG) {
			log(ERROR, tag, msg, obj);
		}
	}

	public static final void e(String tag, String msg, String descr) {
		if (E_FLAG) {
			log(ERROR, tag, msg, descr);
		}
	}

	public static final void e(String tag, String msg, String descr, Object obj) {
		if (E_FLAG) {
			log(ERROR, tag, msg, descr, obj);
		}
	}

	/**
	 * The full stack trace text is passed as the tag, so it is appended after the bracketed
	 * message; the trace string is built even when errors are switched off.
	 */
	public static final void e(Throwable tr, String msg, Object obj) {
		String tag = getStringFromThrowable(tr);
		if (E_FLAG) {
			log(ERROR, tag, msg);
		}
	}

	public static final void e(Throwable tr, String msg) {
		String tag = getStringFromThrowable(tr);
		if (E_FLAG) {
			log(ERROR, tag, msg);
		}
	}

	/**
	 * Uses the descr formatter, so the line reads [tag][thread][msg] followed by the stack trace
	 * text.
	 */
	public static final void e(String tag, Throwable tr, String msg, Object obj) {
		String tag_tr = getStringFromThrowable(tr);
		if (E_FLAG) {
			log(ERROR, tag, tag_tr, msg);
		}
	}

	public static final void e(String tag, Throwable tr, String msg) {
		String tag_tr = getStringFromThrowable(tr);
		if (E_FLAG) {
			log(ERROR, tag, tag_tr, msg);
		}
	}

	/**
	 * Captures printStackTrace output in memory and decodes it with the platform default charset;
	 * a null throwable throws NullPointerException.
	 */
	public static String getStringFromThrowable(Throwable tr) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(byteStream);
		tr.printStackTrace(printStream);
		return byteStream.toString();
	}

	public static final void i(String tag, String msg) {
		if (I_FLAG) {
			log(INFO, tag, msg);
		}
	}

	public static final void i(String tag, String msg, Object obj) {
		if (I_FLAG) {
			log(INFO, tag, msg, obj);
		}
	}

	public static final void i(String tag, String msg, String descr) {
		if (I_FLAG) {
			log(INFO, tag, msg, descr);
		}
	}

	public static final void i(String tag, String msg, String descr, Object obj) {
		if (I_FLAG) {
			log(INFO, tag, msg, descr, obj);
		}
	}

	public static void init(String tag) {
		TAG = tag;
	}

	/**
	 * Formats [thread][msg-hash] tag, where hash is the object's identity hash in hex; for example
	 * thread 12, msg open and hash 1a2b give [12][open-1a2b] followed by the tag.
	 */
	private static void log(int level, String tag, String msg, Object obj) {
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("[" + Thread.currentThread().getId() + "]");
		logMessage.append("[" + msg + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
		logMessage.append(tag);
		switch (level) {
		case VERBOSE:
			secV(TAG, logMessage.toString());
			break;
		case DEBUG:
			secD(TAG, logMessage.toString());
			break;
		case INFO:
			secI(TAG, logMessage.toString());
			break;
		case WARN:
			secW(TAG, logMessage.toString());
			break;
		case ERROR:
			secE(TAG, logMessage.toString());
			break;
		}
	}

	/**
	 * Same layout without the object part: thread 5, msg start and tag Net give [5][start] Net.
	 */
	private static void log(int level, String tag, String msg) {
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("[" + Thread.currentThread().getId() + "]");
		logMessage.append("[" + msg + "] ");
		logMessage.append(tag);
		switch (level) {
		case VERBOSE:
			secV(TAG, logMessage.toString());
			break;
		case DEBUG:
			secD(TAG, logMessage.toString());
			break;
		case INFO:
			secI(TAG, logMessage.toString());
			break;
		case WARN:
			secW(TAG, logMessage.toString());
			break;
		case ERROR:
			secE(TAG, logMessage.toString());
			break;
		}
	}

	/**
	 * Here the tag leads and the message trails: [tag][thread][descr-hash] msg.
	 */
	private static void log(int level, String tag, String msg, String descr, Object obj) {
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("[" + tag + "]");
		logMessage.append("[" + Thread.currentThread().getId() + "]");
		logMessage.append("[" + descr + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
		logMessage.append(msg);
		switch (level) {
		case VERBOSE:
			secV(TAG, logMessage.toString());
			break;
		case DEBUG:
			secD(TAG, logMessage.toString());
			break;
		case INFO:
			secI(TAG, logMessage.toString());
			break;
		case WARN:
			secW(TAG, logMessage.toString());
			break;
		case ERROR:
			secE(TAG, logMessage.toString());
			break;
		}
	}

	/**
	 * Like the one above without the hash: tag Net, thread 5, descr open and msg ok give
	 * [Net][5][open] ok.
	 */
	private static void log(int level, String tag, String msg, String descr) {
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("[" + tag + "]");
		logMessage.append("[" + Thread.currentThread().getId() + "]");
		logMessage.append("[" + descr + "] ");
		logMessage.append(msg);
		switch (level) {
		case VERBOSE:
			secV(TAG, logMessage.toString());
			break;
		case DEBUG:
			secD(TAG, logMessage.toString());
			break;
		case INFO:
			secI(TAG, logMessage.toString());
			break;
		case WARN:
			secW(TAG, logMessage.toString());
			break;
		case ERROR:
			secE(TAG, logMessage.toString());
			break;
		}
	}

	/**
	 * On ship builds the line goes through LogRef, otherwise straight to android.util.Log; the
	 * other sec methods split the same way.
	 */
	private static void secD(String tag, String message) {
		if (SHIP_BUILD) {
			LogRef.secD(tag, message);
		} else {
			Log.d(tag, message);
		}
	}

	private static void secE(String tag, String message) {
		if (SHIP_BUILD) {
			LogRef.secE(tag, message);
		} else {
			Log.e(tag, message);
		}
	}

	private static void secI(String tag, String message) {
		if (SHIP_BUILD) {
			LogRef.secI(tag, message);
		} else {
			Log.i(tag, message);
		}
	}

	private static void secV(String tag, String message) {
		if (SHIP_BUILD) {
			LogRef.secV(tag, message);
		} else {
			Log.v(tag, message);

		}
	}

	private static void secW(String tag, String message) {
		if (SHIP_BUILD) {
			LogRef.secW(tag, message);
		} else {
			Log.w(tag, message);
		}
	}

	public static final void v(String tag, String msg) {
		if (V_FLAG) {
			log(VERBOSE, tag, msg);
		}
	}

	public static final void v(String tag, String msg, Object obj) {
		if (V_FLAG) {
			log(VERBOSE, tag, msg, obj);
		}
	}

	public static final void v(String tag, String msg, String descr) {
		if (V_FLAG) {
			log(VERBOSE, tag, msg, descr);
		}
	}

	public static final void v(String tag, String msg, String descr, Object obj) {
		if (V_FLAG) {
			log(VERBOSE, tag, msg, descr, obj);
		}
	}

	public static final void w(String tag, String msg) {
		if (W_FLAG) {
			log(WARN, tag, msg);
		}
	}

	public static final void w(String tag, String msg, Object obj) {
		if (W_FLAG) {
			log(WARN, tag, msg, obj);
		}
	}

	public static final void w(String tag, String msg, String descr) {
		if (W_FLAG) {
			log(WARN, tag, msg, descr);
		}
	}

	public static final void w(String tag, String msg, String descr, Object obj) {
		if (W_FLAG) {
			log(WARN, tag, msg, descr, obj);
		}
	}

	/**
	 * Writes through Log.wtf directly, skipping the level flags and the ship build split.
	 */
	public static final void wtf(String msg, String descr) {
		StringBuilder tmSser = new StringBuilder();
		tmSser.append("[" + Thread.currentThread().getId() + "]");
		tmSser.append("[" + descr + "] ");
		Log.wtf(TAG, tmSser + msg);
	}

	public static final void wtf(String tag, String msg, String descr) {
		StringBuilder tmSser = new StringBuilder();
		tmSser.append("[" + tag + "]");
		tmSser.append("[" + Thread.currentThread().getId() + "]");
		tmSser.append("[" + descr + "] ");
		Log.wtf(TAG, tmSser + msg);
	}
}
