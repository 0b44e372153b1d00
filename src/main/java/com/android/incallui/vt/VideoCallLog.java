/*
 * Tagged logging helpers for the video-call UI. Each method prefixes the shared "SECVT:" tag with
 * a category name, and most route through log, which calls Log.i with an extra true argument. Both
 * debug overloads call the two-argument Log.i directly instead. toString gives a null-safe
 * description of a call.
 */
package com.android.incallui.vt;

import com.android.incallui.Call;
import com.android.incallui.Log;

public class VideoCallLog {
    /**
     * Not final, so any assignment in this class changes the prefix for every later message in
     * every category.
     */
    private static String TAG = "SECVT:";

    public static void banner(String message) {
        log(TAG + "BANNER", message);
    }

    public static void base(String message) {
        log(TAG + "BASE", message);
    }

    public static void button(String message) {
        log(TAG + "BUTTON", message);
    }

    public static void callcard(String message) {
        log(TAG + "CARD", message);
    }

    public static void choi(String message) {
        log(TAG + "hschoi", message);
    }

    public static void debug(String message) {
        Log.i(TAG + "DEBUG", message);
    }

    public static void debug(String tag, String message) {
        Log.i(TAG + "DEBUG-" + tag, message);
    }

    public static void epdg(String message) {
        log(TAG + "EPDG", message);
    }

    /**
     * The subject sits between two " - " separators in the tag; for example, subject "PIP" gives
     * the tag "SECVT:FEATURE - PIP - ".
     */
    public static void feature(String subject, String message) {
        log(TAG + "FEATURE - " + subject + " - ", message);
    }

    public static void flow(String message) {
        log(TAG + "FLOW", message);
    }

    public static void fullscreen(String message) {
        log(TAG + "FULLSCREEN", message);
    }

    public static void image(String message) {
        log(TAG + "VIDEO - IMAGE", message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message, true);
    }

    public static void menu(String message) {
        log(TAG + "MENU", message);
    }

    public static void message(String message) {
        log(TAG + "MESSAGE", message);
    }

    public static void modify(String message) {
        log(TAG + "MODIFY", message);
    }

    public static void pip(String message) {
        log(TAG + "PIP", message);
    }

    public static void rotation(String message) {
        log(TAG + "ROTATION", message);
    }

    public static void surface(String message) {
        log(TAG + "VIDEO - SURFACE", message);
    }

    /**
     * Returns " Call is NULL" for a null call, and otherwise the call details' own toString.
     */
    public static String toString(Call call) {
        return ((null == call)?" Call is NULL":call.getCallDetails().toString());
    }

    public static void video(String message) {
        log(TAG + "VIDEO", message);
    }

    public static void video(String subject, String message) {
        log(TAG + "VIDEO - " + subject, message);
    }

    public static void window(String message) {
        log(TAG + "WINDOW", message);
    }

}
