/*
 * Forwards debug, error and info logging to CommonLog, passing a shared sub-tag with each call;
 * setSubTag replaces that tag for every later call in the process.
 */
package com.samsung.android.sdk.ssf.message.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class MessageLog
{

    private static String SUB_TAG = "MessageLog";

    public static final void d(String tag, String msg)
    {
        CommonLog.d(SUB_TAG, tag, msg);
    }

    public static final void e(String tag, String msg)
    {
        CommonLog.e(SUB_TAG, tag, msg);
    }

    public static final void e(Throwable e, String msg)
    {
        CommonLog.e(SUB_TAG, e, msg);
    }

    public static final void i(String tf, String msg)
    {
        CommonLog.i(SUB_TAG, tf, msg);
    }

    public static final void setSubTag(String sub)
    {
        SUB_TAG = sub;
    }
}
