/*
 * Stand-in for the contacts library's ContactsPreferences (AOSP app code that no registry serves):
 * the user's choice of name order.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.provider.Settings;

public class ContactsPreferences {
    public static final int DISPLAY_ORDER_PRIMARY = 1;
    public static final int DISPLAY_ORDER_ALTERNATIVE = 2;
    public static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";

    private final Context mContext;
    private int mDisplayOrder = DISPLAY_ORDER_PRIMARY;

    public ContactsPreferences(Context context) {
        mContext = context;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    /**
     * Reads the setting of the given key again.
     */
    public void refreshValue(String key) {
        if (DISPLAY_ORDER_KEY.equals(key)) {
            mDisplayOrder = Settings.System.getInt(mContext.getContentResolver(), key,
                    DISPLAY_ORDER_PRIMARY);
        }
    }
}
