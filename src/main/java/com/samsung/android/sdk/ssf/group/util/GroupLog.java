/*
 * Static logging facade that forwards each call to CommonLog with a shared sub-tag as the first
 * argument and the other arguments in their given order. The sub-tag starts as "GroupLog", and
 * setSubTag replaces it for all later calls in the process.
 */
package com.samsung.android.sdk.ssf.group.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class GroupLog {

	public static final void d(String linenum, String msg) {
		CommonLog.d(SUB_TAG, linenum, msg);
	}

	public static final void d(String linenum, String msg, Object tr) {
		CommonLog.d(SUB_TAG, linenum, msg, tr);
	}

	public static final void e(Throwable e, String linenum) {
		CommonLog.e(SUB_TAG, e, linenum);
	}

	public static final void e(Throwable e, String linenum, Object tr) {
		CommonLog.e(SUB_TAG, e, linenum, tr);
	}

	public static final void e(String linenum, String msg) {
		CommonLog.e(SUB_TAG, linenum, msg);
	}

	public static final void e(String linenum, String msg, Object tr) {
		CommonLog.e(SUB_TAG, linenum, msg, tr);
	}

	public static final void i(String linenum, String msg) {
		CommonLog.i(SUB_TAG, linenum, msg);
	}

	public static final void i(String linenum, String msg, Object tr) {
		CommonLog.i(SUB_TAG, linenum, msg, tr);
	}

	/**
	 * Changes the static SUB_TAG, so it affects every later log call from every caller, not just
	 * the one that set it.
	 */
	public static final void setSubTag(String subTag) {
		SUB_TAG = subTag;
	}

	public static final void v(String linenum, String msg) {
		CommonLog.v(SUB_TAG, linenum, msg);
	}

	public static final void v(String linenum, String msg, Object tr) {
		CommonLog.v(SUB_TAG, linenum, msg, tr);
	}

	public static final void w(String linenum, String msg) {
		CommonLog.w(SUB_TAG, linenum, msg);
	}

	public static final void w(String linenum, String msg, Object tr) {
		CommonLog.w(SUB_TAG, linenum, msg, tr);
	}

	public static final void wtf(String linenum, String msg) {
		CommonLog.wtf(SUB_TAG, linenum, msg);
	}

	/**
	 * Static initialisation sets this default before any method can run, even though the field is
	 * declared last.
	 */
	private static String SUB_TAG = "GroupLog";
}
