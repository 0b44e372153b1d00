/*
 * Stand-in for the device maker's com.samsung.android.telephony.MultiSimManager (older
 * platforms): per-slot SIM facts. Here they come from Android's SubscriptionManager and
 * TelephonyManager of the running application.
 */
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Each call fetches the running application's telephony services anew; per-subscription queries
 * use a TelephonyManager narrowed to that id, and getDefaultSubscriptionId ignores the slot it is
 * passed.
 */
public class MultiSimManager {
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static TelephonyManager tm(int subId) {
        return context().getSystemService(TelephonyManager.class).createForSubscriptionId(subId);
    }

    public static int[] getActiveSubscriptionIdList() {
        return context().getSystemService(SubscriptionManager.class).getActiveSubscriptionIdList();
    }

    public static int getDefaultSubscriptionId(int slotIndex) {
        return SubscriptionManager.getDefaultSubscriptionId();
    }

    public static String getLine1Number(int subId) {
        return tm(subId).getLine1Number();
    }

    public static String getSimOperator(int subId) {
        return tm(subId).getSimOperator();
    }

    public static int getSimSlotCount() {
        return context().getSystemService(TelephonyManager.class).getActiveModemCount();
    }

    public static int getSimState(int slotId) {
        return context().getSystemService(TelephonyManager.class).getSimState(slotId);
    }

    public static int getSlotId(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    public static String getSubscriberId(int subId) {
        return tm(subId).getSubscriberId();
    }

    public static boolean isNoSIM() {
        return context().getSystemService(TelephonyManager.class).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    public static void setDefaultSubId(int subId, int fromUserInput) {
        // The host has no default-subscription setting to change.
    }
}
