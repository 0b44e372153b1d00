/*
 * Holds only a log tag constant; the class has no other members.
 */
package com.android.incallui.rtt;

public class RTTDataBaseManager {
    private final static String TAG = "RTTDataBaseManager";
}
