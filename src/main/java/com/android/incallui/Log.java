package com.android.incallui;

/**
 * The app's log: the same wrapper of android.util.Log that remote-call pull uses.
 */
public class Log extends com.android.incallui.remotecall.utils.Log {
}
