package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentResolver;
import android.content.Context;

/** Name/value settings of the share module, in the "global" table. */
public class RSetting {
    public static class Global {
        /** context may be null: the table is the process's own. */
        public static String getString(Context context, String name) {
            return RShareApplication.getRSettingDbHandler().getValue(name);
        }

        public static boolean putString(Context context, String name, String value) {
            return RShareApplication.getRSettingDbHandler().putValue(name, value);
        }

        public static long getLong(ContentResolver resolver, String name, long def) {
            String value = RShareApplication.getRSettingDbHandler().getValue(name);
            if (value == null) {
                return def;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
